package com.lorvimex.androidplugin.vibrator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

/**
 * Drives the device vibrator. Built with no arguments, it takes its Context from
 * UnityPlayer.currentActivity the first time it vibrates.
 */
public class VibratorController
{
	/**
	 * True from vibrate or vibratePattern until the vibration has run its length or is stopped.
	 */
	public boolean isVibrating = false;

	private Vibrator vibrator;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Clears the flag once the expected length has passed, since the vibrate calls used here
	 * report no end.
	 */
	private Runnable vibrationEnded = new Runnable() {
		public void run() {
			isVibrating = false;
		}
	};

	private Vibrator getVibrator()
	{
		if (vibrator == null)
		{
			// Resolved on first use, so UnityPlayer.currentActivity must be set by the first
			// vibrate.
			vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
		}
		return vibrator;
	}

	/**
	 * Vibrates once for the given time.
	 */
	public void vibrate(long milliseconds)
	{
		getVibrator().vibrate(milliseconds);
		started(milliseconds);
	}

	/**
	 * Plays the pattern once: alternating off/on durations in milliseconds, starting with off.
	 */
	public void vibratePattern(long[] pattern)
	{
		// -1 plays the pattern once. All entries, off and on, are summed for its length, e.g. {0,
		// 200, 100, 300} lasts 600 ms.
		getVibrator().vibrate(pattern, -1);
		long length = 0;
		for (long duration : pattern)
		{
			length += duration;
		}
		started(length);
	}

	public void stopVibrate()
	{
		getVibrator().cancel();
		handler.removeCallbacks(vibrationEnded);
		isVibrating = false;
	}

	private void started(long length)
	{
		isVibrating = true;
		// The pending end is removed first, so a new vibration restarts the timer and an earlier
		// one cannot clear the flag partway through.
		handler.removeCallbacks(vibrationEnded);
		handler.postDelayed(vibrationEnded, length);
	}
}
