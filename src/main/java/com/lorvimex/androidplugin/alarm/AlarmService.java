package com.lorvimex.androidplugin.alarm;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * Started service that plays the "alert" raw resource in a loop until it is stopped. The tone is
 * looked up by name in the app package, as AlarmController does for its notifications.
 */
public class AlarmService extends Service {

	private static final String TAG = "AlarmService";
	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while the tone plays keeps the one player.
		if (mediaPlayer == null) {
			int alertToneId = getResources().getIdentifier("alert", "raw", getPackageName());
			// create returns null when the tone cannot be opened.
			mediaPlayer = MediaPlayer.create(this, alertToneId);
			// With no player, the service keeps running silently until stopped, and the next start
			// tries the tone again.
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			} else {
				Log.w(TAG, "alert tone could not be played");
			}
		}
		// If the system kills the service, it restarts it with a null intent; this method never
		// reads the intent.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
