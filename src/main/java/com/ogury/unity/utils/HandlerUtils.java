package com.ogury.unity.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the calls that Unity makes from its own thread on Android's main thread.
 *
 * @hide
 */
public class HandlerUtils {

    /**
     * A function of one argument that returns nothing.
     */
    public interface VoidFunction1<T> {
        void run(T t);
    }

    /**
     * Posts {@code function.run(target)} to the main looper.
     */
    public static <T> void dispatchOnMainThread(final T target, final VoidFunction1<T> function) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                function.run(target);
            }
        });
    }
}
