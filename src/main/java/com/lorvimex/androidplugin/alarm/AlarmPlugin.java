/*
 * Static entry points for Unity that forward alarm calls to one shared AlarmController on the UI
 * thread. The constructor must run first, since it stores UnityPlayer.currentActivity and creates
 * the controller in static fields; init must follow before any alarm call, because
 * AlarmController.init sets up its context and AlarmManager. Each call posts a Runnable through
 * runOnUiThread, so it can return before the work is done, and the Runnable shows a toast
 * afterwards when isDebug is set.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AlarmPlugin {

	private static Activity activity;
	private static AlarmController alarmController;
	/**
	 * Starts true, so toasts appear until SetDebug(0); it only governs this class's toasts and is
	 * not passed to alarmController.
	 */
	private static boolean isDebug = true;
	
	public AlarmPlugin() {
		// Static fields are overwritten on each construction, so a new instance replaces the
		// controller along with its notification count.
		activity = UnityPlayer.currentActivity;
		alarmController = new AlarmController(activity);
	}
	public static void SetDebug(final int val){
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	// Any nonzero value enables debug and shows a toast with that value.
		    	if (val == 0) {
		    		isDebug = false;
		    	} else {
		    		isDebug  = true;
		            Toast.makeText(activity, "[AlarmPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
		    	}
		    }
		});
	}	
	public static void init() {
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	alarmController.init();

	        	if (isDebug){
	            	Toast.makeText(activity, "[AlarmPlugin] init " , Toast.LENGTH_SHORT).show();
		    	}	        	
		    }
		});

	}
	
	
	/**
	 * requestCode comes last here but first in the controller call, so callers must follow this
	 * order.
	 */
	public static void setOneTimeAlarm(final int hour, final int minute, 
			final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, 
			final int requestCode) {
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		           
		    	alarmController.setOneTimeAlarm(requestCode, hour, minute, alarmTitle, alarmMessage, alarmTickerMessage);

	        	if (isDebug){
	            	Toast.makeText(activity, "[AlarmPlugin] oneTimeTimer " , Toast.LENGTH_SHORT).show();
	        	}				        	
		    }
		});
		
	}	
	public static void setRepeatingAlarm(final int hour, final int minute, 
			final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, 
			final int requestCode) {
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		           
		    	alarmController.setRepeatingAlarm(requestCode, hour, minute, alarmTitle, alarmMessage, alarmTickerMessage);

	        	if (isDebug){
	            	Toast.makeText(activity, "[AlarmPlugin] setRepeatingAlarm " , Toast.LENGTH_SHORT).show();
	        	}				        	
		    }
		});
		
	}
	public static void setRepeatingAlarmWithInterval(final int hour, final int minute, 
			final int repeatDelay, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, 
			final int requestCode) {
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		           
		    	alarmController.setRepeatingAlarmWithInterval(requestCode, hour, minute, repeatDelay, alarmTitle, alarmMessage, alarmTickerMessage);

	        	if (isDebug){
	            	Toast.makeText(activity, "[AlarmPlugin] setRepeatingAlarmWithInterval " , Toast.LENGTH_SHORT).show();
	        	}				        	
		    }
		});
		
	}	
	
	public static void setQuickRepeatingAlarmWithInterval(final int second, final int repeatDelay, 
			final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, 
			final int requestCode) {
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		           
		    	alarmController.setQuickRepeatingAlarmWithInterval(requestCode, second, repeatDelay, alarmTitle, alarmMessage, alarmTickerMessage);

	        	if (isDebug){
	            	Toast.makeText(activity, "[AlarmPlugin] setQuickRepeatingAlarmWithInterval " , Toast.LENGTH_SHORT).show();
	        	}				        	
		    }
		});
		
	}	
	/**
	 * requestCode must equal the one given when the alarm was scheduled for the cancel to match
	 * it.
	 */
	public static void cancelAlarm(final int requestCode) {
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	alarmController.cancelAlarm(requestCode);
	        	if (isDebug){
	            	Toast.makeText(activity, "[AlarmPlugin] cancelAlarm " , Toast.LENGTH_SHORT).show();
		    	}	     
		    }
		});
	}
	public static void stopAlarm() {
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	alarmController.stopAlarm();
	        	if (isDebug){
	            	Toast.makeText(activity, "[AlarmPlugin] stopAlarm " , Toast.LENGTH_SHORT).show();
		    	}	     
		    }
		});
	}
	public static void playAlarm() {
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	alarmController.playAlarm();
	        	if (isDebug){
	            	Toast.makeText(activity, "[AlarmPlugin] playAlarm " , Toast.LENGTH_SHORT).show();
		    	}	     
		    }
		});
	}
}
