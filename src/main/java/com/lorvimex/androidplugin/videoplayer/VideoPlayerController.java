package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a video from res/raw full screen over the activity. The host saves and restores the
 * playback through pause and resume in its onSaveInstanceState and onRestoreInstanceState.
 */
public class VideoPlayerController
{
	public static final String TAG = "VideoPlayerController";
	private static final String VIDEO_NAME = "videoPlayerName";
	private static final String VIDEO_POSITION = "videoPlayerPosition";
	private static final String VIDEO_PLAYING = "videoPlayerPlaying";

	private Activity activity;
	private VideoView videoView;
	private String videoName;

	public VideoPlayerController(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Plays res/raw/name; logs and does nothing when there is no such resource.
	 */
	public void startVideoPlayerIntent(String name)
	{
		// The name is without extension, e.g. intro for res/raw/intro.mp4; getIdentifier returns 0
		// when no such raw resource exists.
		int resId = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
		if (resId == 0)
		{
			Log.e(TAG, "no video res/raw/" + name);
			return;
		}
		// The view is created once and reused, so a second video replaces the first instead of
		// stacking another view.
		if (videoView == null)
		{
			videoView = new VideoView(activity);
			videoView.setMediaController(new MediaController(activity));
			// addContentView layers the view full size over the existing layout.
			activity.addContentView(videoView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		videoName = name;
		// The URI holds the numeric resource id, which is tied to this build; that is why pause
		// saves the name rather than the id.
		videoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + resId));
		videoView.start();
	}

	/**
	 * Pauses the video and saves its name, position and whether it was playing into outState.
	 * Does nothing when no video was started.
	 */
	public void pause(Bundle outState)
	{
		if (videoView == null)
		{
			return;
		}
		outState.putString(VIDEO_NAME, videoName);
		// Position and playing state are read before pause, since isPlaying reports false
		// afterwards.
		outState.putInt(VIDEO_POSITION, videoView.getCurrentPosition());
		outState.putBoolean(VIDEO_PLAYING, videoView.isPlaying());
		videoView.pause();
	}

	/**
	 * Reloads the video saved by pause at its position, playing again if it was playing.
	 * Does nothing when savedInstanceState holds no video.
	 */
	public void resume(Bundle savedInstanceState)
	{
		if (savedInstanceState == null || savedInstanceState.getString(VIDEO_NAME) == null)
		{
			return;
		}
		startVideoPlayerIntent(savedInstanceState.getString(VIDEO_NAME));
		// videoView is still null when the saved name no longer resolves and no video was started
		// before.
		if (videoView == null)
		{
			return;
		}
		// startVideoPlayerIntent has already called start, so a saved paused state is restored by
		// pausing again after the seek.
		videoView.seekTo(savedInstanceState.getInt(VIDEO_POSITION));
		if (!savedInstanceState.getBoolean(VIDEO_PLAYING))
		{
			videoView.pause();
		}
	}
}
