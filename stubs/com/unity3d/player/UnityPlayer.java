/*
 * Stand-in for the Unity engine's player (the host that loads this plug-in): it holds the current
 * activity and logs each message sent to a game object as "object.method(text)" under the tag
 * "Unity", so an example or test sees what reached Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
