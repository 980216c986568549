/*
 * Runs when a scheduled alarm fires: while holding a partial wake lock it posts the notification
 * carried in the intent under the carried id, starts AlarmService, then releases the lock.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.lorvimex.androidplugin.alarm.AlarmConstants.ACTION;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	 @Override
     public void onReceive(Context context, Intent intent) {
         
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running, screen off or not, until it is released
            // at the end of this method.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
            //Acquire the lock
            wl.acquire();

            Bundle bundle = intent.getExtras();

            
            if ( bundle != null ){
            	if (bundle.getBoolean(ACTION.ONE_TIME, false)){
            	}
            }
        	//popup notification
        	Notification notification = intent.getParcelableExtra(ACTION.ALARM_NOTIFICATION); 
        	// 0 is both the default for a missing extra and the value that skips posting, so an
        	// intent without a notification id shows nothing.
        	int id = intent.getIntExtra(ACTION.ALARM_NOTIFICATION_ID, 0);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

			if (notificationManager!=null){
				if (notification!=null && id !=0){
					notificationManager.notify(id, notification);
				}
            }
			
            Intent service = new Intent(context, AlarmService.class);
            context.startService(service);

			//Release the lock
            wl.release();
     }
}
