/*
 * Shared keys for the intent extras that AlarmController writes and AlarmManagerBroadcastReceiver
 * reads, plus the notification id both use.
 */
package com.lorvimex.androidplugin.alarm;

public class AlarmConstants {
	
    public interface ACTION {
    	public static String ONE_TIME        	  = "onetime";
    	public static String ALARM_NOTIFICATION   = "alarmNotification";
    	public static String ALARM_NOTIFICATION_ID   = "alarmNotificationId";
    	public static String ALARM_IS_DEBUG   = "alarmNotificationDebug";
    	public static String ACTIVITY             = "activity";
    }

    public interface CODE {
    	// add numbers of reference here to avoid duplication
    	public static int ALARM_NOTIFICATION_ID =  0x012D;
    }

}
