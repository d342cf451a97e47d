// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): it keeps the current activity and
// prints and logs (tag "Unity") each message that the game's scripts would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		System.out.println("UnitySendMessage: " + line);
		Log.i("Unity", line);
	}
}
