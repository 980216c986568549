/*
 * Robolectric tests for local notifications, covering the static NotificationPlugin calls,
 * NotificationController, the NotificationPublisher receiver, the boot broadcast path and the
 * MainActivity harness. Scheduling is checked in two places: the shadow AlarmManager, whose alarms
 * are matched by their PendingIntent request code, and the LocalNotificationDBHelper table, which
 * must hold one row per pending alarm. Posted notifications are checked through the shadow
 * NotificationManager by id.
 */
package com.lorvimex.androidplugin.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import com.lorvimex.androidplugin.main.MainActivity;
import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.unity3d.player.UnityPlayer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationPluginTest {
  private Application app;
  private ShadowAlarmManager am;
  private ShadowNotificationManager nm;
  /**
   * Opened on the same application context as the code under test, so it reads the rows that
   * scheduling writes.
   */
  private LocalNotificationDBHelper db;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    am = shadowOf(app.getSystemService(AlarmManager.class));
    nm = shadowOf(app.getSystemService(NotificationManager.class));
    db = new LocalNotificationDBHelper(app);
  }

  /**
   * Extra 0 leaves the isOpenByNotification extra out entirely; any other value is put in as an
   * int.
   */
  private Activity activity(int extra) {
    Intent i = extra == 0 ? new Intent() : new Intent().putExtra("isOpenByNotification", extra);
    return Robolectric.buildActivity(Activity.class, i).setup().get();
  }

  /**
   * Returns the first scheduled alarm whose PendingIntent carries that request code, or null when
   * none does.
   */
  private ScheduledAlarm alarm(int code) {
    for (ScheduledAlarm a : am.getScheduledAlarms()) {
      if (shadowOf(a.operation).getRequestCode() == code) return a;
    }
    return null;
  }

  /**
   * Sorted, so comparisons don't depend on the order in which alarms were set or cancelled.
   */
  private List<Integer> codes() {
    List<Integer> codes = new ArrayList<>();
    for (ScheduledAlarm a : am.getScheduledAlarms()) codes.add(shadowOf(a.operation).getRequestCode());
    Collections.sort(codes);
    return codes;
  }

  /**
   * Throws NullPointerException if nothing was posted under that id, since getNotification then
   * gives null.
   */
  private String title(int id) {
    return nm.getNotification(id).extras.getString(Notification.EXTRA_TITLE);
  }

  @Test
  public void pluginSchedulesCancelsClearsShowsAndReadsOpenExtra() {
    // The extra 1 is what isOpenUsingNotification is expected to report at the end.
    UnityPlayer.currentActivity = activity(1);
    new NotificationPlugin();
    NotificationPlugin.SetDebug(0);
    // The last argument becomes both the PendingIntent request code and the row key, as codes()
    // and getAlarmByRequestCode show.
    NotificationPlugin.scheduleNotification("a", "m", "t", 5000, true, true, 7);
    NotificationPlugin.scheduleNotification("b", "m", "t", 9000, false, false, 8);
    assertEquals(Arrays.asList(7, 8), codes());
    assertEquals(AlarmManager.RTC_WAKEUP, alarm(7).type);
    // The trigger time is measured from now; the 3000 lower bound leaves room for time spent
    // between scheduling and this line.
    long ahead = alarm(7).triggerAtTime - System.currentTimeMillis();
    assertTrue(ahead > 3000 && ahead <= 5000);
    assertEquals("b", db.getAlarmByRequestCode("8").getAlarmName());
    // Cancelling one code must remove both its alarm and its row while leaving code 8 in place.
    NotificationPlugin.cancelScheduledNotification(7);
    assertEquals(Arrays.asList(8), codes());
    assertNull(db.getAlarmByRequestCode("7"));
    NotificationPlugin.clearAllScheduledNotification();
    assertTrue(codes().isEmpty());
    assertEquals(0, db.getAlarmsCount());
    NotificationPlugin.showSimpleNotification("s", "m", "t");
    // showSimpleNotification posts at once under the fixed id 112.
    assertEquals("s", title(112));
    assertEquals(1, NotificationPlugin.isOpenUsingNotification());
    // A new activity without the extra plus a new plugin must report 0, so the flag is taken
    // afresh at construction.
    UnityPlayer.currentActivity = activity(0);
    new NotificationPlugin();
    assertEquals(0, NotificationPlugin.isOpenUsingNotification());
  }

  @Test
  public void controllerRepeatsShowsBigAndReloadDropsOnlyExpiredOneShots() {
    Activity act = activity(0);
    String past = "" + (System.currentTimeMillis() - 1000);
    // Row 31 is an expired one-shot; row 32 is marked repeating with the same past times and must
    // survive the reload below.
    db.addAlarm(new AlarmData("old", "31", "0", "0", past, past));
    db.addAlarm(new AlarmData("rep", "32", "1", "1000", past, past));
    NotificationController first = new NotificationController(act);
    // Code 33 is a one-shot in 60 s; code 34 repeats with a 60 s delay.
    first.scheduleNotification("n", 33, first.notificationSimple(33, "later", "m", "t", false, false), 60000, 1);
    first.scheduleRepeatingNotification("r", 34, first.notificationBig("big", "m", "t", false, false), 60000, 1);
    // The repeating alarm is expected on the elapsed-realtime clock without wakeup, with its
    // interval equal to the delay.
    assertEquals(AlarmManager.ELAPSED_REALTIME, alarm(34).type);
    assertEquals(60000, alarm(34).interval);
    assertEquals("1", db.getAlarmByRequestCode("34").getIsRepeating());
    // Constructing another controller reloads the table: expired one-shot 31 is deleted, leaving
    // 32, 33 and 34.
    NotificationController second = new NotificationController(act);
    assertNull(db.getAlarmByRequestCode("31"));
    assertEquals(3, db.getAlarmsCount());
    // Firing alarm 34 runs the publisher; the big style must carry three inbox lines and be posted
    // under id 101.
    am.fireAlarm(alarm(34));
    shadowOf(Looper.getMainLooper()).idle();
    Notification big = nm.getNotification(101);
    assertEquals(3, big.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
    // The one-shot also posts under 101 and replaces the big notification, so "later" is the title
    // left.
    am.fireAlarm(alarm(33));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("later", title(101));
    second.showBigNotification();
    assertEquals("notification title", title(112));
    // Must empty both the alarm list and the table.
    second.clearAllScheduledNotification(false);
    assertTrue(codes().isEmpty());
    assertEquals(0, db.getAlarmsCount());
  }

  @Test
  public void publisherPostsInDebugOrWhenAppIsNotOnTop() {
    UnityPlayer.currentActivity = activity(0);
    String[] tops = {MainActivity.class.getName(), Activity.class.getName(), "other.Launcher"};
    // The preference holds a comma list of request codes; receiving code 3 must remove it and
    // leave "7".
    app.getSharedPreferences("notif_AUP", 0).edit().putString("notif_key_AUP", "3,7").commit();
    // Six cases: debug off and on, each with MainActivity, the plain Activity or a foreign
    // launcher on top.
    for (int debug = 0; debug < 2; debug++) {
      for (String top : tops) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("p", top);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
        // Cleared per case so that a notification left by an earlier case can't satisfy the
        // assertion.
        app.getSystemService(NotificationManager.class).cancelAll();
        new NotificationPublisher().onReceive(app, new Intent()
            .putExtra(NotificationPublisher.NOTIFICATION, new Notification())
            .putExtra(NotificationPublisher.NOTIFICATION_ID, 101)
            .putExtra(NotificationPublisher.IS_DEBUG, debug)
            .putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, 3));
        // Expected to post only in debug mode or when neither of this app's activities is on top;
        // the top class name is the failure message.
        assertEquals(top, debug == 1 || top.startsWith("other"), nm.getNotification(101) != null);
      }
    }
    assertEquals("7", app.getSharedPreferences("notif_AUP", 0).getString("notif_key_AUP", null));
  }

  @Test
  public void bootBroadcastStartsNotificationServiceUnderWakeLock() {
    // Boot-completed is expected to start NotificationService while holding a wake lock.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
    PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(lock.isHeld());
    // Handling the same intent in the service must release that lock.
    Robolectric.buildService(NotificationService.class, started).create().get().onHandleIntent(started);
    assertFalse(lock.isHeld());
  }

  @Test
  public void harnessSchedulesNumberedNotificationsAndRows() {
    // The harness numbers request codes from 1101 upward.
    MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
    act.ShowNotification();
    assertEquals(Arrays.asList(1101), codes());
    // Afterwards codes 1101 to 1103 are pending with three rows, so 1101 is not duplicated.
    act.ScheduleNotification(3);
    assertEquals(Arrays.asList(1101, 1102, 1103), codes());
    assertEquals(3, db.getAlarmsCount());
    act.ScheduleNotification(4, 0);
    assertEquals(Arrays.asList(1101, 1102, 1103, 1104), codes());
    assertEquals(4, db.getAlarmsCount());
    assertEquals("notification title", db.getAlarmByRequestCode("1104").getAlarmName());
  }
}
