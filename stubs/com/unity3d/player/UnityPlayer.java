// Stand-in for the Unity host (not rebuilt here): Unity sets the activity that the plugins use.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	/**
	 * Unlike Unity, nothing here assigns it. Tests must.
	 */
	public static Activity currentActivity;
}
