/*
 * Passes "TaskButlerService" to the parent constructor and, after a debug log, leaves each intent
 * to NotificationWakefulIntentService's handling.
 */
package com.lorvimex.androidplugin.notification;

import android.content.Intent;
import android.util.Log;

public class NotificationService extends NotificationWakefulIntentService 
{    
	private final String TAG = "NotificationService";
	
	public NotificationService() 
	{
		super("TaskButlerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Log.d(TAG, "NotificationService trigger onHandleIntent....");
		super.onHandleIntent(intent);
	}
}
