// Stand-in for the Unity engine's UnityPlayer (the engine itself is not part of this build).
package com.unity3d.player;

import android.util.Log;

/** Messages to the game are written to the log, tag "Unity", as obj.method(msg). */
public class UnityPlayer {

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + "(" + msg + ")");
    }
}
