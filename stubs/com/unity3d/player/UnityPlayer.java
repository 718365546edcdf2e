/*
 * Stand-in for Unity's player (the engine, which is not part of this project): it holds the game's
 * activity and hands each message for the game's scripts to the log under the tag "Unity", where
 * the host reads it.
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
