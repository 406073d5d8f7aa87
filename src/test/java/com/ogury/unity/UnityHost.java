package com.ogury.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the Unity engine's part in the tests.
 */
public class UnityHost {

    /**
     * Puts an activity on screen as Unity's current activity.
     */
    public static void start() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Lets the main thread run what was posted to it, then returns what was logged under the tag:
     * "Unity" for what reached Unity, "OgurySdk" for what reached the SDK.
     */
    public static List<String> logged(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
