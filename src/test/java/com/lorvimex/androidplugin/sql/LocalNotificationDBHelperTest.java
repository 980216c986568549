/*
 * Robolectric tests for the alarm table: CRUD straight through LocalNotificationDBHelper, then
 * through the SQLTest harness working on request code 100005.
 */
package com.lorvimex.androidplugin.sql;

import static org.junit.Assert.*;

import android.app.Activity;
import com.lorvimex.androidplugin.test.SQLTest;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationDBHelperTest {
  private LocalNotificationDBHelper db;

  @Before
  public void setUp() {
    db = new LocalNotificationDBHelper(RuntimeEnvironment.getApplication());
  }

  @Test
  public void helperAddsGetsUpdatesDeletesAndCounts() {
    db.addAlarm(new AlarmData("a", "1", "0", "0", "10", "20"));
    db.addAlarm(new AlarmData("b", "2", "1", "500", "30", "40"));
    // Reusing code 2 replaces row b, so the count stays 2 and code 2 reads back as c with target
    // time 60.
    db.addAlarm(new AlarmData("c", "2", "1", "500", "50", "60"));
    assertEquals(2, db.getAlarmsCount());
    List<AlarmData> all = db.getAllAlarms();
    AlarmData c = db.getAlarmByRequestCode("2");
    assertEquals("c", c.getAlarmName());
    assertEquals("60", db.getAlarm(c.getId()).getTargetTime());
    // getAllAlarms is expected to list code 1 first.
    assertEquals("a", all.get(0).getAlarmName());
    assertEquals("20", all.get(0).getTargetTime());
    assertNull(db.getAlarmByRequestCode("9"));
    c.setAlarmName("d");
    // Returns the number of rows changed, here one.
    assertEquals(1, db.updateAlarm(c));
    assertEquals("d", db.getAlarm(c.getId()).getAlarmName());
    db.deleteAlarm(c);
    assertNull(db.getAlarmByRequestCode("2"));
    db.deleteAlarmByRequestCode("1");
    assertEquals(0, db.getAlarmsCount());
  }

  @Test
  public void sqlTestHarnessKeepsOneRowForItsCode() {
    SQLTest t = new SQLTest(Robolectric.buildActivity(Activity.class).setup().get());
    // Saving twice must still leave a single row for 100005.
    t.SaveSQL();
    t.SaveSQL();
    t.CheckSQL();
    t.GetSQLByRequestCode("100005");
    assertEquals(1, db.getAlarmsCount());
    t.GetUpdateSQLByRequestCode("100005");
    assertEquals("JustUpdated", db.getAlarmByRequestCode("100005").getAlarmName());
    t.DeleteSQLByRequestCode("100005");
    assertEquals(0, db.getAlarmsCount());
  }
}
