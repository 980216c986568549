package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Reads and changes the music stream volume through AudioManager. Every change is kept between 0
 * and the stream's maximum.
 */
public class AudioManagerController
{
	private Activity activity;
	private AudioManager audioManager;

	public AudioManagerController(Activity activity)
	{
		this.activity = activity;
		audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
	}

	public int getCurrentMusicVolume()
	{
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void setMusicStreamVolume(int volume)
	{
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The request is clamped to 0..max, e.g. with max 15, 18 sets 15 and -2 sets 0. Flags 0
		// shows no volume UI and plays no sound.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), 0);
	}

	/**
	 * Raises the music volume by one step.
	 */
	public void increaseMusicVolume()
	{
		increaseMusicVolumeByValue(1);
	}

	/**
	 * Lowers the music volume by one step.
	 */
	public void decreaseMusicVolume()
	{
		decreaseMusicVolumeByValue(1);
	}

	public void increaseMusicVolumeByValue(int val)
	{
		// A negative val lowers the volume. The value is read and then written, so a change made
		// elsewhere in between is overwritten.
		setMusicStreamVolume(getCurrentMusicVolume() + val);
	}

	public void decreaseMusicVolumeByValue(int val)
	{
		setMusicStreamVolume(getCurrentMusicVolume() - val);
	}
}
