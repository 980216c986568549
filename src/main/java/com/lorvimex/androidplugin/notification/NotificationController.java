/*
 * Builds Android notifications and schedules them as AlarmManager broadcasts to
 * NotificationPublisher, recording each scheduled alarm as a text row through
 * LocalNotificationDBHelper. The constructor replays those rows through loadAlarm, which deletes
 * expired one-shot rows and rebuilds matching PendingIntents for the rest, so that later cancel
 * and clear calls can reach alarms set in earlier runs. pendingIntentlist is the in-memory record
 * shared by the schedule, cancel and clear methods. alarmManager and db are fetched lazily on
 * first use. The notification* methods return a Notification for a caller to pass into a schedule
 * method, while the show* methods post at once under notificationId.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.main.MainActivity;
import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.lorvimex.androidplugin.time.TimeController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationController {

	private final String TAG = "NotificationController";
	private Context context;
	private NotificationManager myNotificationManager;
	private TimeController timeController;

	/**
	 * Fixed id used by both show methods, so an immediate notification replaces any one still
	 * shown with the same id instead of stacking.
	 */
	private int notificationId = 112;
	/**
	 * Incremented on every build and set as the notification's number; it lives only as long as
	 * this controller instance.
	 */
	private int numMessages = 0;
	private AlarmManager alarmManager;
	private LocalNotificationDBHelper db;

	/**
	 * Filled by the schedule methods and by loadAlarm, trimmed by cancelScheduledNotification and
	 * emptied by clearAllScheduledNotification; entries are used only for cancelling.
	 */
	private ArrayList<PendingIntent> pendingIntentlist = new ArrayList<PendingIntent>();

	public NotificationController(Context context) {
		this.context = context;
		timeController = new TimeController(context);
		// Runs at construction, so creating a controller already prunes the stored alarms and
		// fills pendingIntentlist.
		loadAlarm();
	}

	/**
	 * Builds a broadcast PendingIntent with no extras for a stored request code. PendingIntents
	 * match on request code and component, not extras, so this one equals the scheduled one and
	 * can cancel its alarm; flag 0 leaves the scheduled one's extras in place.
	 */
	private void addPendingIntent(int requestCode) {
		Intent notificationIntent = new Intent(context,
				NotificationPublisher.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				requestCode, notificationIntent, 0);

		pendingIntentlist.add(pendingIntent);

		Log.d("NotificationController", "pending intent added requestCode: "
				+ requestCode);
	}

	/**
	 * Sets one exact RTC wake-up alarm and stores it with isRepeating "0" and interval "0".
	 * NOTIFICATION_ID is always 101, so alarms are told apart only by requestCode.
	 */
	public void scheduleNotification(String notificationName, int requestCode,
			Notification notification, int delay, int isDebug) {
		Intent notificationIntent = new Intent(context,
				NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 101);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION,
				notification);
		notificationIntent.putExtra(NotificationPublisher.IS_DEBUG, isDebug);
		notificationIntent.putExtra(
				NotificationPublisher.NOTIFICATION_REQUEST_CODE, requestCode);

		// With FLAG_UPDATE_CURRENT, scheduling the same requestCode again reuses the same
		// PendingIntent and replaces its extras, so setExact moves the existing alarm. It still
		// adds another list entry and another stored row.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				requestCode, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// the delay parameter is in milliseconds, the calendar is advanced in
		// whole seconds
		Calendar calendar = Calendar.getInstance();
		// Integer division drops sub-second parts: a delay of 2500 ms becomes 2 seconds, so the
		// alarm fires about 2 s after now and that epoch time is stored as the target.
		int currDelay = delay / 1000;
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, currDelay);
		String requestCodeStr = String.valueOf(requestCode);
		String startTimeStr = String.valueOf(System.currentTimeMillis());
		String targetTimeStr = String.valueOf(calendar.getTimeInMillis());
		long targetTime = calendar.getTimeInMillis();

		if (alarmManager == null)
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		pendingIntentlist.add(pendingIntent);
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetTime,
				pendingIntent);

		// Every field is passed as text because the store keeps strings; loadAlarm parses them
		// back into numbers.
		saveAlarm(notificationName, requestCodeStr, "0", "0", startTimeStr,
				targetTimeStr);
	}

	/**
	 * Unlike the one-shot path, this alarm uses ELAPSED_REALTIME (time since boot, no wake-up),
	 * and both the first fire and the period equal delay in ms. It also puts no request-code extra
	 * on the intent.
	 */
	public void scheduleRepeatingNotification(String notificationName,
			int requestCode, Notification notification, int delay, int isDebug) {
		Intent notificationIntent = new Intent(context,
				NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 101);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION,
				notification);
		notificationIntent.putExtra(NotificationPublisher.IS_DEBUG, isDebug);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				requestCode, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// the delay parameter is in milliseconds, the calendar is advanced in
		// whole seconds
		Calendar calendar = Calendar.getInstance();
		int currDelay = delay / 1000;
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, currDelay);
		String requestCodeStr = String.valueOf(requestCode);
		String startTimeStr = String.valueOf(System.currentTimeMillis());
		String targetTimeStr = String.valueOf(calendar.getTimeInMillis());
		// The stored target is still an epoch time one period ahead, truncated to whole seconds,
		// even though the alarm itself runs on the elapsed clock.
		long targetTime = calendar.getTimeInMillis();
		String intervalStr = String.valueOf(delay);// delay in millisecond as
													// interval
		if (alarmManager == null)
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		pendingIntentlist.add(pendingIntent);
		// Example: a delay of 60000 fires 60 s from now on the elapsed clock and every 60 s after
		// that, and "60000" is stored as the interval.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + delay, delay, pendingIntent);

		saveAlarm(notificationName, requestCodeStr, "1", intervalStr,
				startTimeStr, targetTimeStr);

	}

	// retrieve pending intent with the same request code
	public void cancelScheduledNotification(int requestCode, int isDebug) {
		String requestCodeStr = String.valueOf(requestCode);
		// A PendingIntent matches on component and request code, not on extras, so this bare
		// intent finds the scheduled one. If none exists, a new one is created.
		// FLAG_UPDATE_CURRENT replaces the stored extras with none.
		Intent notificationIntent = new Intent(context,
				NotificationPublisher.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				requestCode, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		if (alarmManager == null)
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

		// alarmManager.cancel drops the alarm, and PendingIntent.cancel invalidates the token, so
		// a later getBroadcast with this code builds a fresh one.
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();

		// PendingIntent.equals compares the underlying token, so this finds the entry that
		// scheduling or loadAlarm added.
		removePendingIntent(pendingIntent, isDebug);

		// Removes every stored row with this request code.
		deleteAlarm(requestCodeStr);

		if (isDebug == 1) {
			Toast.makeText(context,
					"[NotificationController]: PendingIntent canceled successfully",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the notification but does not post it. The icon and the "alert" sound are looked up
	 * by resource name at runtime, and getIdentifier returns 0 when a name is missing.
	 */
	public Notification notificationSimple(int requestCode, String title,
			String message, String tickerMessage, boolean enableVibrate,
			boolean enableSound) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(message);
		mBuilder.setTicker(tickerMessage);
		Resources res = context.getResources();
		int icon = res.getIdentifier("ic_launcher", "drawable",
				context.getPackageName());
		int notificationAlertToneId = res.getIdentifier("alert", "raw",
				context.getPackageName());
		mBuilder.setSmallIcon(icon);
		mBuilder.setNumber(++numMessages);
		mBuilder.setAutoCancel(true);

		if (enableVibrate) {
			// The first value is the delay before starting, then on and off phases alternate: wait
			// 1 s, then on 1 s, off 1 s, on 1 s, off 1 s.
			mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
		}
		// Blink the notification light (while blinking, LED_ON phase with
		// Color.RED value will last for the specified milliseconds).
		mBuilder.setLights(Color.RED, 3000, 3000);

		if (enableSound) {
			Uri notificationAlertTone = Uri.parse("android.resource://"
					+ context.getPackageName() + "/"
					+ notificationAlertToneId);
			mBuilder.setSound(notificationAlertTone);
		}

		// Targets the runtime class of context, which is the activity itself when
		// NotificationPlugin constructs this controller.
		Intent notificationIntent = new Intent(context, context.getClass());

		notificationIntent.putExtra("isOpenByNotification", 1);
		notificationIntent
				.setAction("com.lorvimex.androidplugin.MainActivity");
		// To launch activity out of MainActivity Task.
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// requestCode also keys this activity PendingIntent, so each scheduled notification keeps
		// its own tap intent instead of overwriting a shared one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				requestCode, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(pendingIntent);

		return mBuilder.build();
	}

	/**
	 * Casts context to Activity, so a controller built from a non-activity context throws
	 * ClassCastException here. It returns the launching intent's isOpenByNotification extra: 1
	 * after a tap on one of these notifications, and 0 when the extra or all extras are missing.
	 */
	public int GetExtra() {
		Activity mainActivity = (Activity) context;
		Bundle b = mainActivity.getIntent().getExtras();
		int check = 0;
		if (b != null) {
			System.out.println("[NotificationController] check message: "
					+ b.getInt("isOpenByNotification"));
			check = b.getInt("isOpenByNotification");
		} else {
			System.out
					.println("[NotificationController] no extras message!");
		}

		return check;
	}



	/**
	 * Same shape as notificationSimple, but it uses three fixed inbox lines, the default
	 * notification sound and MainActivity as the target. Its request code is 0, so with
	 * FLAG_UPDATE_CURRENT every such tap intent shares one PendingIntent and the latest extras.
	 */
	public Notification notificationBig(String title, String message,
			String tickerMessage, boolean enableVibrate, boolean enableSound) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(message);
		mBuilder.setTicker(tickerMessage);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		// Placeholder lines for the Inbox style big view

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		String[] events = new String[3];
		events[0] = "1) message1";
		events[1] = "2) message2";
		events[2] = "3) message3";

		// Sets a title for the Inbox style big view
		inboxStyle.setBigContentTitle("More Details:");

		// Moves events into the big view
		for (int i = 0; i < events.length; i++) {

			inboxStyle.addLine(events[i]);
		}

		mBuilder.setStyle(inboxStyle);

		mBuilder.setNumber(++numMessages);
		mBuilder.setAutoCancel(true);

		if (enableVibrate) {
			mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
		}
		// Blink the notification light (while blinking, LED_ON phase with
		// Color.RED value will last for the specified milliseconds).
		mBuilder.setLights(Color.RED, 3000, 3000);

		if (enableSound) {
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(alarmSound);
		}

		Intent notificationIntent = new Intent(context, MainActivity.class);

		notificationIntent.putExtra("isOpenByNotification", 1);
		notificationIntent
				.setAction("com.lorvimex.androidplugin.MainActivity");
		// To launch activity out of MainActivity Task.
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(pendingIntent);

		return mBuilder.build();
	}

	/**
	 * Posts at once with no light setting. Its intent flags also include
	 * FLAG_GRANT_READ_URI_PERMISSION.
	 */
	public void showSimpleNotification(String title, String message,
			String tickerMessage, boolean enableVibrate, boolean enableSound) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(message);
		mBuilder.setTicker(tickerMessage);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setNumber(++numMessages);
		mBuilder.setAutoCancel(true);

		if (enableVibrate) {
			mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
		}

		if (enableSound) {
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(alarmSound);
		}

		Intent notificationIntent = new Intent(context, MainActivity.class);

		notificationIntent.putExtra("isOpenByNotification", 1);
		notificationIntent
				.setAction("com.lorvimex.androidplugin.MainActivity");
		// To launch activity out of MainActivity Task.
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(pendingIntent);
		myNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotificationManager.notify(notificationId, mBuilder.build());
	}

	/**
	 * Posts a fixed-text inbox notification with no vibration or sound, under the same id as
	 * showSimpleNotification, so each one replaces the other.
	 */
	public void showBigNotification() {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("notification title");
		mBuilder.setContentText("notification message");
		mBuilder.setTicker("Notification notifier message");
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		// Placeholder lines for the Inbox style big view

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		String[] events = new String[3];
		events[0] = "1) message1";
		events[1] = "2) message2";
		events[2] = "3) message3";

		// Sets a title for the Inbox style big view
		inboxStyle.setBigContentTitle("More Details:");

		// Moves events into the big view
		for (int i = 0; i < events.length; i++) {

			inboxStyle.addLine(events[i]);
		}

		mBuilder.setStyle(inboxStyle);

		mBuilder.setNumber(++numMessages);
		mBuilder.setAutoCancel(true);

		Intent notificationIntent = new Intent(context, MainActivity.class);

		notificationIntent.putExtra("isOpenByNotification", 1);
		notificationIntent
				.setAction("com.lorvimex.androidplugin.MainActivity");
		// To launch activity out of MainActivity Task.
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(pendingIntent);

		myNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotificationManager.notify(notificationId, mBuilder.build());
	}

	/**
	 * Removes only the first equal entry. The loop breaks straight after remove, so the cached
	 * length and the shifted indexes are never read again.
	 */
	private void removePendingIntent(PendingIntent intent, int isDebug) {
		int pendingIntentListLen = pendingIntentlist.size();

		if (isDebug == 1) {
			Toast.makeText(
					context,
					"[NotificationController]: removing PendingIntent on pending intent list",
					Toast.LENGTH_SHORT).show();
		}

		for (int index = 0; index < pendingIntentListLen; index++) {
			PendingIntent pendingIntent = pendingIntentlist.get(index);
			if (intent.equals(pendingIntent)) {
				pendingIntentlist.remove(index);
				if (isDebug == 1) {
					Toast.makeText(
							context,
							"[NotificationController]: PendingIntent on pending intent list has been removed",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	}

	/**
	 * Cancels every listed alarm, including those that loadAlarm rebuilt from stored rows, then
	 * empties the list and deletes all stored rows.
	 */
	public void clearAllScheduledNotification(boolean isDebug) {
		int pendingIntentListLen = pendingIntentlist.size();

		if (isDebug)
			Toast.makeText(context,
					"[NotificationController]: preparing to clear All ScheduledNotification len "
							+ pendingIntentListLen, Toast.LENGTH_SHORT).show();

		for (int index = 0; index < pendingIntentListLen; index++) {
			PendingIntent pendingIntent = pendingIntentlist.get(index);

			if (alarmManager == null)
				alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
			if (isDebug)
				Toast.makeText(context,
						"[NotificationController]: clearAllScheduledNotification",
						Toast.LENGTH_SHORT).show();

		}

		// The list is cleared only after every alarm is cancelled, because the loop reads it by
		// the length taken before the loop.
		pendingIntentlist.clear();
		deleteAllAlarm();
	}

	/**
	 * isRepeating arrives as "0" or "1" from the schedule methods; loadAlarm compares the parsed
	 * value with 0.
	 */
	public void saveAlarm(String alarmName, String requestCode,
			String isRepeating, String interval, String startTime,
			String targetTime) {
		if (db == null)
			db = new LocalNotificationDBHelper(context);

		db.addAlarm(new AlarmData(alarmName, requestCode, isRepeating,
				interval, startTime, targetTime));
	}

	/**
	 * Integer.parseInt and Long.parseLong throw NumberFormatException on a non-numeric stored
	 * field, and since this runs from the constructor, that would abort construction.
	 */
	public void loadAlarm() {
		if (db == null)
			db = new LocalNotificationDBHelper(context);

		// Reading all alarm
		List<AlarmData> alarmData = db.getAllAlarms();
		for (AlarmData alarm : alarmData) {

			int alarmId = alarm.getId();
			String alarmName = alarm.getAlarmName();
			int isRepeating = Integer.parseInt(alarm.getIsRepeating());// stored
																		// as
																		// "0"
																		// or
																		// "1"
			int requestCode = Integer.parseInt(alarm.getRequestCode());
			int interval = Integer.parseInt(alarm.getInterval());
			long startTime = Long.parseLong(alarm.getStartTime());
			long targetTime = Long.parseLong(alarm.getTargetTime());
			// The result decides below whether a row is pruned or kept.
			long timeRemaining = timeController.getTimeRemaining(targetTime);

			String startDate = timeController
					.getFormattedDateFromTimestamp(startTime);
			String targetDate = timeController
					.getFormattedDateFromTimestamp(targetTime);

			String log = "Id: " + alarmId + " ,Name: " + alarmName
					+ " ,RequestCode: " + requestCode + " ,IsRepeating: "
					+ isRepeating + " ,Interval: " + interval + " ,StartTime: "
					+ startTime + " ,TargetTime: " + targetTime
					+ " ,RemainingTime: " + timeRemaining + " ,TargetDate: "
					+ targetDate + " ,StartDate: " + startDate;

			// Writing alarm data to log
			Log.d("SaveSQL ", log);

			// Only one-shot rows with no remaining time are deleted. Repeating rows are always
			// kept, whatever their stored target. Example: a one-shot row with timeRemaining of
			// -5000 is dropped, and a row with 3000 gets a PendingIntent.
			if ((timeRemaining <= 0) && isRepeating == 0) {
				db.deleteAlarm(alarm);
				Log.d(TAG, "Deleting Alarm because its already expired");
			} else {
				addPendingIntent(requestCode);
			}
		}
	}

	public void deleteAlarm(String requestCode) {
		if (db == null)
			db = new LocalNotificationDBHelper(context);

		List<AlarmData> alarmDataCollection = db.getAllAlarms();
		for (AlarmData alarm : alarmDataCollection) {
			// Compares strings, so "07" does not match "7". Each matching row triggers a delete by
			// code, so duplicate rows repeat the same delete.
			if (alarm.getRequestCode().equals(requestCode)) {
				Log.d(TAG, "Deleting Alarm using requestCode: " + requestCode);
				db.deleteAlarmByRequestCode(requestCode);
			}
		}
	}

	/**
	 * Deletes row by row through each request code rather than clearing the store in one call.
	 */
	public void deleteAllAlarm() {
		if (db == null)
			db = new LocalNotificationDBHelper(context);

		List<AlarmData> alarmDataCollection = db.getAllAlarms();
		for (AlarmData alarm : alarmDataCollection) {
			String requestCode = alarm.getRequestCode();
			Log.d(TAG, "Deleting Alarm with requestCode: " + requestCode);
			db.deleteAlarmByRequestCode(requestCode);
		}
	}
}
