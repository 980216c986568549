/*
 * Receives a scheduled broadcast carrying a Notification, an id and a request code, and decides
 * whether to post it. Each delivery loads the comma-separated list of pending request codes from
 * SaveController storage, drops the received code and writes the list back. Outside debug mode it
 * checks the most recent running task and posts only when that task's top activity is none of
 * three activity classes; in debug mode it always posts.
 */
package com.lorvimex.androidplugin.notification;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvimex.androidplugin.utils.SaveController;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class NotificationPublisher extends BroadcastReceiver 
{
	/*
	   *  Args constant var.
	   */
	public static String NOTIFICATION_ID = "notification-id";
	public static String NOTIFICATION = "notification";
	public static String IS_DEBUG = "notification-debug";
	public static String NOTIFICATION_REQUEST_CODE="aup_request_code";
	/**
	 * Storage name and key for the pending request codes, kept as one comma-separated string such
	 * as "3,7,9".
	 */
	public static String NOTIFICAION_SHARE_PREF_NAME="notif_AUP";
	public static String NOTIFICAION_SHARE_PREF_KEY="notif_key_AUP";
	
	private final String tag = "NotificationPublisher";
	public final String TAG = "CRAR";
	
	/**
	 * Filled by loadPendingIntentRequestCodes and then edited by removeRequestCode within the same
	 * onReceive call.
	 */
	private ArrayList<Integer> requestCodeCollection=new ArrayList<Integer>();
	private SaveController saveController;
		  
	public void onReceive(Context context, Intent intent) 
	{
		// Created lazily because the Context needed by SaveController only arrives with onReceive.
		if(saveController==null)saveController=new SaveController(context);
		loadPendingIntentRequestCodes();
		
		boolean found = false;
		System.out.println("[NotificationPublisher] onReceive");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification  = intent.getParcelableExtra(NOTIFICATION);
		// Missing extras default to 0, so an intent without the debug flag takes the foreground
		// check path, and a missing id posts with id 0.
		int isDebug = intent.getIntExtra(IS_DEBUG, 0);
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		
		// Bundle.getInt returns 0 when the key is absent, so such an intent tries to remove a
		// stored code 0.
		int requestCode=intent.getExtras().getInt(NOTIFICATION_REQUEST_CODE);		
		removeRequestCode(requestCode);		
		System.out.println("[NotificationPublisher] onReceive request code: "+requestCode);		
				
		if(isDebug==0){
			System.out.println("[NotificationPublisher] not debug mode...");
			try {
				List<RunningTaskInfo> activityList;
				// Asks for at most one task, the most recent; any failure here, including a null
				// UnityPlayer.currentActivity, is caught and leaves found false, so the
				// notification gets posted.
				activityList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
				// found becomes true when the top activity is the plugin's MainActivity, the
				// current Unity activity's class or UnityPlayerNativeActivity, meaning the app is
				// in front and the notification is held back.
				for (RunningTaskInfo aTask : activityList)
				{
					System.out.println("[NotificationPublisher] top activity "+aTask.topActivity.getClassName());
					
					/*
			    	 * collection from all possible main activity
			    	 */
					if(aTask.topActivity.getClassName().equals("com.lorvimex.androidplugin.main.MainActivity")||
							aTask.topActivity.getClassName().equals(UnityPlayer.currentActivity.getClass().getName())||
							aTask.topActivity.getClassName().equals("com.unity3d.player.UnityPlayerNativeActivity")){
								
						System.out.println("[NotificationPublisher] get "+aTask.topActivity.getClassName());
						found = true;
					}
				}
			}catch (Throwable t) {
				Log.i(TAG, "Throwable caught: " + t.getMessage(), t);
			}		
					
			if (!found){
				System.out.println("[NotificationPublisher] task not found...");
				if(notificationManager != null && notification != null)
				{
					// Posting with an id that is already shown replaces that notification instead
					// of adding another.
					notificationManager.notify(id, notification);
				}
			}else{
				System.out.println("[NotificationPublisher] task found...");
			}
		}else{
			System.out.println("[NotificationPublisher] debug mode...");
			if(notificationManager != null && notification != null)
			{
				notificationManager.notify(id, notification);
			}
		}
	}
	
	private void loadPendingIntentRequestCodes(){
		// Splits on the separator used when saving; an empty stored string gives one empty token,
		// which the check below skips. A token that is not an integer makes Integer.parseInt throw
		// NumberFormatException out of onReceive.
		String[] saveRequestCodeCollection=(saveController.loadStringData(NOTIFICAION_SHARE_PREF_NAME, NOTIFICAION_SHARE_PREF_KEY)).split(",");
		int saveRequestCodeCollectionLen=saveRequestCodeCollection.length;
		Log.d(tag," saveRequestCodeCollectionLen "+saveRequestCodeCollectionLen);
		for(int index=0;index<saveRequestCodeCollectionLen;index++){
			String toParse=saveRequestCodeCollection[index];
			Log.d(tag," toParse "+toParse);
			if(!toParse.equals("")){
				int tempRequestCode=Integer.parseInt(toParse);
				requestCodeCollection.add(tempRequestCode);
				Log.d(tag," loading pending intent req code: "+tempRequestCode);
			}else{
				Log.d(tag," loadPendingIntentRequestCodes failed, got empty request code!");
			}
		}	
	}
	
	/**
	 * Removes only the first match, then persists the rest. Example: stored [3, 7, 9] and code 7
	 * removes index 1 and saves 3 and 9 joined with ","; a code not in the list rewrites the list
	 * unchanged.
	 */
	private void removeRequestCode(int requestCode){
		int requestCodeCollectionLen=requestCodeCollection.size();
		for(int index=0;index<requestCodeCollectionLen;index++){
			int tempRequestCode=requestCodeCollection.get(index);
			if(tempRequestCode==requestCode){
				requestCodeCollection.remove(index);
				Log.d(tag," removing notification request code: "+requestCode);
				break;
			}
		}
		if(requestCodeCollection.size()>0){
			saveController.saveStringData(NOTIFICAION_SHARE_PREF_NAME, NOTIFICAION_SHARE_PREF_KEY, saveController.convertIntArrayListToString(requestCodeCollection, ","));
		}else{
			// An empty list is stored as the empty string, which loading reads back as no codes.
			saveController.saveStringData(NOTIFICAION_SHARE_PREF_NAME, NOTIFICAION_SHARE_PREF_KEY, "");
		}
	}
}
