/*
 * Stand-in for the Unity player, which hosts the plug-ins on a device: it holds the current
 * Activity and logs each UnitySendMessage as "object.method(message)" under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
