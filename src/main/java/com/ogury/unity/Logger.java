/*
 * Writes the bridge's errors and warnings to logcat under one tag, the one the tests read back as
 * "OguryUnity", each with its throwable.
 */
package com.ogury.unity;

import android.util.Log;

/**
 * Logs the bridge's problems to logcat.
 *
 * @hide
 */
public class Logger {

    private static final String TAG = "OguryUnity";

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void warn(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
