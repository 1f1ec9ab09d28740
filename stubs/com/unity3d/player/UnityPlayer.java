// Stand-in for the Unity engine's UnityPlayer (the engine hosts this module and is not rebuilt): the activity
// the game runs in, and the game's side of UnitySendMessage, which logs what the game receives (tag "UnityPlayer").
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + arg + ")");
    }
}
