/*
 * Robolectric tests call AlarmPlugin's static methods the way Unity would, then check the alarms
 * registered with the shadow AlarmManager, the AlarmService starts and stops, and the notification
 * and looping tone after an alarm fires. Before each test, setUp builds a fresh activity, makes it
 * UnityPlayer.currentActivity and calls init. Alarms are looked up by their PendingIntent request
 * code, which each test sets through the last argument of the set call. Because of this, every
 * alarm in a test is given a distinct code.
 */
package com.lorvimex.androidplugin.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import com.unity3d.player.UnityPlayer;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AlarmPluginTest {
  private Application app;
  private ShadowAlarmManager am;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    am = shadowOf(app.getSystemService(AlarmManager.class));
    UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    new AlarmPlugin();
    AlarmPlugin.SetDebug(0);
    AlarmPlugin.init();
  }

  /**
   * Scans the scheduled alarms and returns the first one whose PendingIntent has the given request
   * code. It returns null when none matches, which is how a cancelled alarm is detected.
   */
  private ScheduledAlarm alarm(int code) {
    for (ScheduledAlarm a : am.getScheduledAlarms()) {
      if (shadowOf(a.operation).getRequestCode() == code) return a;
    }
    return null;
  }

  /**
   * Reads the target class of an explicit intent; an intent without a component fails the test
   * here with an exception.
   */
  private static String cls(Intent i) {
    return i.getComponent().getClassName();
  }

  @Test
  public void pluginSchedulesCancelsPlaysAndStops() {
    AlarmPlugin.setOneTimeAlarm(7, 30, "t", "m", "k", 1);
    AlarmPlugin.setRepeatingAlarm(8, 0, "t", "m", "k", 2);
    AlarmPlugin.setRepeatingAlarmWithInterval(9, 0, 5000, "t", "m", "k", 3);
    AlarmPlugin.setQuickRepeatingAlarmWithInterval(10, 3000, "t", "m", "k", 4);
    // Four distinct request codes are expected to give four separate alarms.
    assertEquals(4, am.getScheduledAlarms().size());
    // A one-time alarm carries no repeat interval.
    assertEquals(0, alarm(1).interval);
    // The plain repeating alarm repeats every 86400000 ms, which is 24 h.
    assertEquals(86400000, alarm(2).interval);
    assertEquals(5000, alarm(3).interval);
    // The quick alarm is expected on the elapsed-time clock, with its first argument read as
    // seconds, so 10 becomes 10000 ms after elapsedRealtime; the equality holds because the shadow
    // clock does not move during the test.
    assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm(4).type);
    assertEquals(SystemClock.elapsedRealtime() + 10000, alarm(4).triggerAtTime);
    // Cancelling code 1 must leave the other three alarms in place.
    AlarmPlugin.cancelAlarm(1);
    assertNull(alarm(1));
    assertEquals(3, am.getScheduledAlarms().size());
    ShadowApplication sa = shadowOf(app);
    AlarmPlugin.playAlarm();
    assertEquals(AlarmService.class.getName(), cls(sa.getNextStartedService()));
    AlarmPlugin.stopAlarm();
    assertEquals(AlarmService.class.getName(), cls(sa.getNextStoppedService()));
  }

  @Test
  public void firedAlarmPostsItsNotificationAndLoopsToneUntilStopped() {
    // Both calls use request code 1, so the test expects the second to replace the first; the
    // fired notification must show "wake", not "old".
    AlarmPlugin.setOneTimeAlarm(7, 30, "old", "m", "k", 1);
    AlarmPlugin.setOneTimeAlarm(7, 30, "wake", "m", "k", 1);
    am.fireAlarm(alarm(1));
    // Runs the work the fired alarm posted to the main looper, so the notification and the service
    // start happen before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    NotificationManager nm = app.getSystemService(NotificationManager.class);
    Notification n = shadowOf(nm).getNotification(AlarmConstants.CODE.ALARM_NOTIFICATION_ID);
    assertEquals("wake", n.extras.getString(Notification.EXTRA_TITLE));
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(AlarmService.class.getName(), cls(started));
    MediaPlayer[] player = new MediaPlayer[1];
    // Gives every data source default media info, so the shadow player can prepare and play it.
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
    // Captures the player that the service creates, because it is not otherwise reachable from the
    // test.
    ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = p);
    // Builds the service from the exact intent the alarm started and delivers onStartCommand,
    // which is expected to start the tone looping.
    ServiceController<AlarmService> sc =
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
    assertTrue(player[0].isPlaying() && player[0].isLooping());
    // After stopAlarm and service destroy, the player must be released to END and the alarm
    // notification removed.
    AlarmPlugin.stopAlarm();
    sc.destroy();
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    assertNull(shadowOf(nm).getNotification(AlarmConstants.CODE.ALARM_NOTIFICATION_ID));
  }

  @Test
  public void hourAndMinuteAreClampedAndPastTimesMoveToTomorrow() {
    // The clock time one minute ago; asking for it must roll the alarm over to the next day.
    Calendar past = Calendar.getInstance();
    past.add(Calendar.MINUTE, -1);
    int h = past.get(Calendar.HOUR_OF_DAY), m = past.get(Calendar.MINUTE);
    // Each row holds requested hour, requested minute, expected hour and expected minute: 5:75 is
    // expected at 6:00, 30:10 at 0:10, -3:-5 and 24:75 at 1:00. The last row is the time one
    // minute ago.
    int[][] cases = {{-3, -5, 1, 0}, {30, 10, 0, 10}, {5, 75, 6, 0}, {24, 75, 1, 0}, {h, m, h, m}};
    for (int i = 0; i < cases.length; i++) {
      AlarmPlugin.setOneTimeAlarm(cases[i][0], cases[i][1], "t", "m", "k", 10 + i);
      Calendar at = Calendar.getInstance();
      at.setTimeInMillis(alarm(10 + i).triggerAtTime);
      long ahead = at.getTimeInMillis() - System.currentTimeMillis();
      assertEquals(cases[i][2], at.get(Calendar.HOUR_OF_DAY));
      assertEquals(cases[i][3], at.get(Calendar.MINUTE));
      // Every trigger must fall after now and no more than 24 h ahead; the past-time row must also
      // be more than 23 h ahead, which shows it moved to tomorrow.
      assertTrue(ahead > (i == 4 ? 23 * 3600000 : 0) && ahead <= 86400000);
    }
  }
}
