package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * UI helpers for an activity: rate popup, immersive and full-screen modes, view tree walking,
 * headless fragments.
 * The constructor does not touch the layout, so it may be built before setContentView.
 */
public class Utils
{
	private Activity activity;
	/**
	 * Bound to the main looper, so the runnable in immerseMode touches the window on the UI thread
	 * whichever thread calls it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * True from immerseMode until showSystemUI.
	 */
	public boolean isImmersiveMode = false;

	public Utils(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Every descendant of the view, depth first; the view itself is not included.
	 */
	public static ArrayList<View> getAllChildrenOfView(View view)
	{
		ArrayList<View> children = new ArrayList<View>();
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				View child = group.getChildAt(i);
				children.add(child);
				// Each child is followed by its own descendants, e.g. A holding B (which holds C)
				// and D yields B, C, D.
				children.addAll(getAllChildrenOfView(child));
			}
		}
		return children;
	}

	/**
	 * Adds the fragment under tag and returns it, or returns the fragment that a recreation already
	 * restored under that tag.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T addFragment(FragmentManager fm, T fragment, String tag)
	{
		// After recreation the FragmentManager has already restored the fragment under this tag.
		// Adding another would leave two instances, so the passed fragment is dropped instead.
		Fragment restored = fm.findFragmentByTag(tag);
		if (restored != null)
		{
			return (T) restored;
		}
		// commit is asynchronous: the fragment is not attached, and its getActivity() is null,
		// until the transaction runs on the main thread.
		fm.beginTransaction().add(fragment, tag).commit();
		return fragment;
	}

	/**
	 * Asks the user to rate the app; "Yes" opens the store page of packageName.
	 */
	public void showRatePopup(String title, String message, final String packageName)
	{
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The market scheme opens the store app; without one,
						// ActivityNotFoundException falls through to the web page.
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + packageName)));
						} catch (ActivityNotFoundException e) {
							// no store app: open the store page in the browser
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
						}
					}
				})
				.setNegativeButton("No", null)
				.show();
	}

	/**
	 * Hides the status and navigation bars (sticky immersive mode, Android 4.4+) after delayMillis.
	 */
	public void immerseMode(long delayMillis)
	{
		isImmersiveMode = true;
		// The runnable rechecks the flag, so a showSystemUI call within delayMillis cancels the
		// pending hide.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isImmersiveMode) {
					// With IMMERSIVE_STICKY, a swipe shows the bars briefly without clearing these
					// flags; the LAYOUT flags keep the content from resizing when they appear.
					activity.getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				}
			}
		}, delayMillis);
	}

	/**
	 * Shows the system bars again, keeping the layout where it was.
	 */
	public void showSystemUI()
	{
		isImmersiveMode = false;
		// The LAYOUT flags stay set so the content keeps its full-screen layout and does not jump
		// when the bars come back.
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	/**
	 * Full screen without title bar for Android below 4.4; call before setContentView.
	 */
	public void fullScreenMode()
	{
		// requestWindowFeature throws once content has been set, so this must run before
		// setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
