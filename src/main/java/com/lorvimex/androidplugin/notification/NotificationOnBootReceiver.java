/*
 * On any broadcast it receives, it logs and shows a toast, takes
 * NotificationWakefulIntentService's static wake lock and then starts NotificationService.
 */
package com.lorvimex.androidplugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * Acquires the wake lock and starts the NotificationService whenever a
 * broadcast is received.
 */
public class NotificationOnBootReceiver extends BroadcastReceiver {
	private final String TAG = "NotificationOnBootReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, TAG+" trigger onReceive....");
		Toast.makeText(context, TAG+TAG+" trigger onReceive....",
				Toast.LENGTH_SHORT).show();

		// The lock is taken before startService so that the device can stay awake until the
		// service runs.
		NotificationWakefulIntentService.acquireStaticLock(context);
		context.startService(new Intent(context, NotificationService.class));
	}
}
