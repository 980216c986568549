/*
 * Static bridge for Unity callers. The constructor stores UnityPlayer.currentActivity and creates
 * the one NotificationController that every static method shares, so it must run before any of
 * them or activity is null. Each call is posted to the UI thread, where the controller builds,
 * schedules, cancels or clears notifications. isDebug turns on toasts and is passed down as 1/0 or
 * as a boolean. isOpenUsingNotification blocks on a FutureTask for its UI-thread result.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NotificationPlugin {
	private static Activity activity;
	private static NotificationController notificationController;

	public NotificationPlugin() {
		activity = UnityPlayer.currentActivity;
		notificationController = new NotificationController(activity);
	}

	/**
	 * Starts as true, so toasts appear until SetDebug(0) is called.
	 */
	private static boolean isDebug = true;

	/**
	 * Any nonzero val enables debug and shows a toast; only 0 disables it.
	 */
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity,
							"[NotificationPlugin] enable debug " + val,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The title also becomes the stored alarm name, and requestCode keys both the alarm and the
	 * notification's tap intent.
	 */
	public static void scheduleNotification(final String notificationTitle,
			final String notificationMessage,
			final String notificationTickerMessage, final int delay,
			final boolean enableVibrate, final boolean enableSound,
			final int requestCode) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The two branches differ only in the debug flag, 1 or 0, passed to
				// scheduleNotification.
				if (isDebug)
					notificationController.scheduleNotification(
							notificationTitle, requestCode,
							notificationController.notificationSimple(
									requestCode, notificationTitle,
									notificationMessage,
									notificationTickerMessage, enableVibrate,
									enableSound), delay, 1);
				else
					notificationController.scheduleNotification(
							notificationTitle, requestCode,
							notificationController.notificationSimple(
									requestCode, notificationTitle,
									notificationMessage,
									notificationTickerMessage, enableVibrate,
									enableSound), delay, 0);

				// Debug
				if (isDebug)
					Toast.makeText(
							activity,
							"start scheduleNotification intent notificationTitle"
									+ notificationTitle
									+ " notificationMessage  "
									+ notificationMessage
									+ " notificationTickerMessage "
									+ notificationTickerMessage + " delay "
									+ delay, Toast.LENGTH_SHORT).show();
			}
		});

	}

	
/**
 * Always enables both vibration and sound, and posts at once rather than scheduling.
 */
public static void showSimpleNotification(final String notificationTitle,
			final String notificationMessage,
			final String notificationTickerMessage){
	activity.runOnUiThread(new Runnable() {
		public void run() {
			
	notificationController.showSimpleNotification(notificationTitle,
	notificationMessage, notificationTickerMessage, true,	true);
	
			// Debug
	if (isDebug)
		Toast.makeText(
				activity,
				"start sharing image intent notificationTitle"
						+ notificationTitle
						+ " notificationMessage  "
						+ notificationMessage
						+ " notificationTickerMessage "
						+ notificationTickerMessage,
				Toast.LENGTH_SHORT).show();
			}

	});
}
	// cancel using the request code

	public static void cancelScheduledNotification(final int requestCode) {
		activity.runOnUiThread(new Runnable() {
			public void run() {

				// The controller takes the flag as an int, 1 or 0, instead of the boolean.
				int debugMode = 0;
				if (isDebug) {
					debugMode = 1;
					Toast.makeText(
							activity,
							"LocalNotification: canceling Notification requestCode "
									+ requestCode, Toast.LENGTH_SHORT).show();
				}

				notificationController.cancelScheduledNotification(requestCode,
						debugMode);
			}
		});
	}

	public static void clearAllScheduledNotification() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				notificationController.clearAllScheduledNotification(isDebug);
				if (isDebug) {
					Toast.makeText(activity,
							"LocalNotificationPlugin: clearAllScheduledNotification"
									, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Blocks the calling thread until the UI thread runs GetExtra. When called on the UI thread
	 * itself, runOnUiThread runs the task at once, so get() does not wait forever. An interruption
	 * or a failure inside GetExtra leaves the result at 0.
	 */
	public static int isOpenUsingNotification() {
		int check = 0;
		FutureTask<Integer> futureResult = new FutureTask<Integer>(
				new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						return notificationController.GetExtra();
					}
				});
		activity.runOnUiThread(futureResult);
		try {
			check = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return check;
	}

}
