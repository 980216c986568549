/*
 * Schedules alarms through AlarmManager that each deliver a prebuilt notification to
 * AlarmManagerBroadcastReceiver, and starts or stops AlarmService. The constructor only stores the
 * activity; init must run before any scheduling, cancel or service call, because it fills context
 * and am, which those methods use. Each scheduling method builds the notification, packs it with
 * the AlarmConstants extras into a broadcast intent keyed by requestId, turns hour and minute into
 * the next matching time, and hands the PendingIntent to AlarmManager.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.lorvimex.androidplugin.alarm.AlarmConstants.ACTION;
import com.lorvimex.androidplugin.alarm.AlarmConstants.CODE;

import java.util.Calendar;

public class AlarmController
{
	private Activity activity;
	private Context context;
	private AlarmManager am;
	/**
	 * Copied into each alarm intent at scheduling time, so changing it later leaves alarms already
	 * set unchanged.
	 */
	private boolean isDebug = false;
	private AudioManager audioManager;

	
	 /**
	  * Grows by one for every notification built and is shown as that notification's number; it
	  * lasts only as long as this object.
	  */
	 private int numMessages = 0;
	public AlarmController(Activity a)
	{
		this.activity = a;
	}	
	
	public void SetDebug(boolean m){
		this.isDebug = m;
	}
	public void init()
	{
		context = activity.getApplicationContext();
		am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
		if (audioManager==null){
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		}
	}
	public Notification createNotificationSimple(String notificationTitle, String notificationContent, String notificationTickerText, boolean isVibrate, boolean isSound)
	{
		
		   NotificationCompat.Builder mBuilder =
		            new NotificationCompat.Builder(activity);
		    mBuilder.setContentTitle(notificationTitle);
		    mBuilder.setContentText(notificationContent);
		    mBuilder.setTicker(notificationTickerText);
		    Resources res = activity.getResources();
		    // Both resources are looked up by name in the host app's package; getIdentifier
		    // returns 0 when a name is not found.
		    int notificationIcon = res.getIdentifier("ic_launcher", "drawable", activity.getPackageName());
		    int notificationAlertToneId = res.getIdentifier("alert", "raw",  activity.getPackageName());
		    
		    mBuilder.setSmallIcon(notificationIcon);
		 
		    // Pre-increment makes the first notification show 1.
		    mBuilder.setNumber(++numMessages);
		    
		    // disable auto cancel
		    mBuilder.setAutoCancel(false);
	        // Ongoing with auto-cancel off, the notification stays until code cancels it, as
	        // stopAlarm does with the shared id.
	        mBuilder.setOngoing(true);
	        
		    if (isVibrate){
			    mBuilder.setVibrate(new long[] {1000, 1000, 1000, 1000, 1000});
		    }
		    
		    mBuilder.setLights(Color.RED, 3000, 3000);
		    
		    if (isSound){
			    // The tone URI is built from the package name and the numeric raw-resource id
			    // found above.
			    Uri notificationAlertTone = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + activity.getPackageName() + "/" + notificationAlertToneId);
			    mBuilder.setSound(notificationAlertTone);
		    }
		    
		    //Creates an explicit intent for an Activity in your app
		    Intent notificationIntent = new Intent(activity, activity.getClass());
		    // Tapping the notification reopens this same activity class with this extra set.
		    notificationIntent.putExtra("isOpenByNotification", 1);
		    notificationIntent.setAction ("com.lorvimex.androidplugin.MainActivity"); //MainActivity package name
		    notificationIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		    // Request code 0 with FLAG_UPDATE_CURRENT means all notifications built here share one
		    // content PendingIntent whose extras are updated to the latest intent.
		    PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, notificationIntent,
		                PendingIntent.FLAG_UPDATE_CURRENT);
		    
		    mBuilder.setContentIntent(pendingIntent);
		    
		    return mBuilder.build();

	}
	
	/**
	 * Fires once at the next occurrence of hour:minute in local time; the notification is built
	 * now, at scheduling time, not when the alarm fires.
	 */
	public void setOneTimeAlarm(int requestId, int hour, int minute, String alarmTitle, String alarmMessage, String alarmTickerMessage)
	{
		
		
		Notification notification = createNotificationSimple(alarmTitle, alarmMessage, alarmTickerMessage, false, false);
		// Every alarm intent targets the same receiver with the same notification id, so a newly
		// posted alarm notification replaces any one still shown.
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.putExtra(ACTION.ONE_TIME, Boolean.TRUE);
		intent.putExtra(ACTION.ALARM_NOTIFICATION_ID, CODE.ALARM_NOTIFICATION_ID);
		intent.putExtra(ACTION.ALARM_NOTIFICATION, notification);

		intent.putExtra(ACTION.ALARM_IS_DEBUG, this.isDebug);


		// requestId identifies the alarm. Scheduling again with the same requestId replaces the
		// earlier alarm and its notification, and cancelAlarm uses the same id.
		PendingIntent pi = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Calendar Object
        Calendar calNow = Calendar.getInstance();
        // set the alarm for particular time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        
        // Out-of-range values are clamped: negative hour becomes 1, negative minute 0, hour 24 or
        // more becomes 24, and minute 60 or more rolls to 0 with the hour raised by one, 24
        // wrapping to 1; e.g. 10 and 75 give 11:00, while 30 and 5 give 24:05, which lenient
        // Calendar turns into 00:05 the next day.
        if (hour < 0){
        	hour = 1;
        }
        if (minute < 0){
        	minute = 0;
        }
        
        if (hour >= 24){
        	hour = 24;
        }
        
        if (minute >= 60){
        	minute = 0;
        	if (hour == 24){
        		hour = 1;
        	} else {
        		hour += 1;
        	}
        }
        
        // Seconds and milliseconds keep the current time's values; only hour and minute are
        // replaced.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        
        // A time at or before now moves to the same time tomorrow; e.g. at 14:30, asking for 09:00
        // schedules tomorrow 09:00, while 15:00 stays today.
        if (calendar.compareTo(calNow) <= 0){
           calendar.add(Calendar.DATE, 1);
        } 
        // RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

	}
	/**
	 * Same time handling as setOneTimeAlarm, but the intent is marked as not one-time and the
	 * alarm repeats about once a day.
	 */
	public void setRepeatingAlarm(int requestId, int hour, int minute, String alarmTitle, String alarmMessage, String alarmTickerMessage)
	{
		Notification notification = createNotificationSimple(alarmTitle, alarmMessage, alarmTickerMessage, false, false);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.putExtra(ACTION.ONE_TIME, Boolean.FALSE);
		intent.putExtra(ACTION.ALARM_NOTIFICATION_ID, CODE.ALARM_NOTIFICATION_ID);
		intent.putExtra(ACTION.ALARM_NOTIFICATION, notification);

		intent.putExtra(ACTION.ALARM_IS_DEBUG, this.isDebug);
		PendingIntent pi = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Calendar Object
        Calendar calNow = Calendar.getInstance();
        // set the alarm for particular time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        
        if (hour < 0){
        	hour = 1;
        }
        if (minute < 0){
        	minute = 0;
        }
        
        if (hour >= 24){
        	hour = 24;
        }
        
        if (minute >= 60){
        	minute = 0;
        	if (hour == 24){
        		hour = 1;
        	} else {
        		hour += 1;
        	}
        }         
        
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        
        if (calendar.compareTo(calNow) <= 0){
           calendar.add(Calendar.DATE, 1);
        } 
        long interval = AlarmManager.INTERVAL_DAY;
        // Inexact repeating lets the system shift delivery so it can batch alarms.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pi);

	}
	
	/**
	 * repeatDelay goes straight to setRepeating as the interval in milliseconds, e.g. 3600000 for
	 * hourly.
	 */
	public void setRepeatingAlarmWithInterval(int requestId, int hour, int minute, int repeatDelay, String alarmTitle, String alarmMessage, String alarmTickerMessage)
	{
		Notification notification = createNotificationSimple(alarmTitle, alarmMessage, alarmTickerMessage, false, false);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.putExtra(ACTION.ONE_TIME, Boolean.FALSE);
		intent.putExtra(ACTION.ALARM_NOTIFICATION_ID, CODE.ALARM_NOTIFICATION_ID);
		intent.putExtra(ACTION.ALARM_NOTIFICATION, notification);

		intent.putExtra(ACTION.ALARM_IS_DEBUG, this.isDebug);
		PendingIntent pi = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Calendar Object
        Calendar calNow = Calendar.getInstance();
        // set the alarm for particular time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        
        if (hour < 0){
        	hour = 1;
        }
        if (minute < 0){
        	minute = 0;
        }
        
        if (hour >= 24){
        	hour = 24;
        }
        
        if (minute >= 60){
        	minute = 0;
        	if (hour == 24){
        		hour = 1;
        	} else {
        		hour += 1;
        	}
        }         
        
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        
        if (calendar.compareTo(calNow) <= 0){
           calendar.add(Calendar.DATE, 1);
        } 
        
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatDelay, pi);
	}
	
	/**
	 * The first fire comes second seconds from now on the elapsed-realtime clock, which ignores
	 * wall-clock changes, then about every repeatDelay milliseconds; second is clamped to 0..60,
	 * e.g. 90 becomes 60.
	 */
	public void setQuickRepeatingAlarmWithInterval(int requestId, int second, int repeatDelay, String alarmTitle, String alarmMessage, String alarmTickerMessage)
	{
		Notification notification = createNotificationSimple(alarmTitle, alarmMessage, alarmTickerMessage, false, false);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.putExtra(ACTION.ONE_TIME, Boolean.FALSE);
		intent.putExtra(ACTION.ALARM_NOTIFICATION_ID, CODE.ALARM_NOTIFICATION_ID);
		intent.putExtra(ACTION.ALARM_NOTIFICATION, notification);

		intent.putExtra(ACTION.ALARM_IS_DEBUG, this.isDebug);
		PendingIntent pi = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Calendar Object
        Calendar calNow = Calendar.getInstance();
        // set the alarm for particular time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        
        if (second < 0){
        	second = 0;
        }
        
        if (second >= 60){
        	second = 60;
        }
        
        if (calendar.compareTo(calNow) <= 0){
           calendar.add(Calendar.DATE, 1);
        } 
        
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + second * 1000, repeatDelay, pi);
	}
	
	/**
	 * This intent matches the scheduled one by receiver class and requestId; extras play no part
	 * in PendingIntent matching, so the stored alarm is found and cancelled.
	 */
	public void cancelAlarm(int requestId)
	{
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, requestId, intent, 0);
        am.cancel(sender);
	}
	/**
	 * Also removes the notification posted under the shared id, clearing the ongoing notification
	 * of whichever alarm fired last.
	 */
	public void stopAlarm()
	{
		Intent intent = new Intent(context, AlarmService.class);
		context.stopService(intent);
		((NotificationManager)context.getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(CODE.ALARM_NOTIFICATION_ID);
		
	}
	
	/**
	 * Starts the same service the receiver starts when an alarm fires.
	 */
	public void playAlarm()
	{
		Intent intent = new Intent(context, AlarmService.class);
		context.startService(intent);
	}
}
