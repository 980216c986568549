package com.lorvimex.androidplugin.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service with no binding and no work of its own; it only logs creation and destruction, and is
 * not recreated by the system once killed.
 */
public class ForegroundService extends Service {

	private static final String LOG_TAG = "ForegroundService";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service may only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(LOG_TAG, "onCreate ");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Tell the system to not try to recreate the service after it has been
		// killed.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "In onDestroy");
	}
	
	
}
