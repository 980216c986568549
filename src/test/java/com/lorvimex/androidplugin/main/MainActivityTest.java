/*
 * Robolectric tests build MainActivity, a demo harness for the plugin's controllers. They check
 * its buttons, settings menu, the fragments it adds under fixed tags, and the device info it logs.
 * They also check its App Indexing views, its share choosers, the advertising-id failure without
 * Play Services, and instance-state save and restore. logged searches ShadowLog for an exact
 * message under a tag, and Play Services is used through AppIndex.AppIndexApi.viewed, which tests
 * clear and inspect.
 */
package com.lorvimex.androidplugin.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ActionMenuView;
import android.widget.Button;
import com.google.android.gms.appindexing.AppIndex;
import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.utils.Utils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Matches the whole message exactly, so a leading space in an expected message matters.
   */
  static boolean logged(String tag, String msg) {
    return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
  }

  @Test
  public void harnessShowsButtonsMenuFragmentsAndLogsDeviceInfo() {
    ShadowTelephonyManager tm = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.TELEPHONY_SERVICE));
    // Telephony values the activity is expected to log under DeviceInfoTest.
    tm.setDeviceId("356938035643809");
    tm.setSimSerialNumber("8901410321111851072");
    // viewed is static, so it is cleared first to count only views from this build.
    AppIndex.AppIndexApi.viewed.clear();
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Captures System.out during setup to read the harness's printed message; the finally block
    // restores the original stream even if the build throws.
    System.setOut(new PrintStream(buf, true));
    ActivityController<MainActivity> c;
    try {
      c = Robolectric.buildActivity(MainActivity.class,
          new Intent().putExtra("isOpenByNotification", 1)).setup();
    } finally {
      System.setOut(out);
    }
    MainActivity a = c.get();
    // The isOpenByNotification extra of 1 is expected to be printed back.
    assertTrue(buf.toString().contains("[MainActivity] check message: 1"));
    List<String> words = new ArrayList<>();
    ActionMenuView menu = null;
    // Walks every view under the decor view, collecting button labels in traversal order and the
    // action menu.
    for (View v : Utils.getAllChildrenOfView(a.getWindow().getDecorView())) {
      if (v instanceof Button) words.add(((Button) v).getText().toString());
      if (v instanceof ActionMenuView) menu = (ActionMenuView) v;
    }
    assertEquals(Arrays.asList("Notification", "Rate", "Flashlight", "Vibrate"), words);
    assertEquals("Settings", menu.getMenu().findItem(R.id.action_settings).getTitle().toString());
    for (String tag : new String[] {"cameraController", "imageController", "textToSpeechController",
        "contactController", "customCameraController", "deviceInfoController", "internetChecker"}) {
      // Every controller fragment must be added under its tag; a missing one fails here with an
      // exception.
      assertTrue(tag, a.getFragmentManager().findFragmentByTag(tag).isAdded());
    }
    a.findViewById(R.id.notificationButton).performClick();
    a.findViewById(R.id.showRateButton).performClick();
    assertTrue(logged("DeviceInfoTest", " telephony device id 356938035643809"));
    assertTrue(logged("DeviceInfoTest", " telephony sim serial number 8901410321111851072"));
    // The first viewed entry carries this title, and pausing and stopping must empty the list.
    assertEquals("Hoppy Island", AppIndex.AppIndexApi.viewed.get(0).title);
    c.pause().stop();
    assertTrue(AppIndex.AppIndexApi.viewed.isEmpty());
  }

  @Test
  public void harnessAdvertisingIdTaskAnswersWhatPlayServicesAnswers() throws Exception {
    String failed = "getAdvertisingId failed: "
        + "com.google.android.gms.common.GooglePlayServicesNotAvailableException";
    Robolectric.buildActivity(MainActivity.class).setup();
    // Polls for up to 5 s because the advertising-id lookup runs off the main thread; the failure
    // message is expected because Play Services is unavailable in tests.
    for (int i = 0; i < 500 && !logged("DeviceInfoController", failed); i++) {
      Thread.sleep(10);
    }
    assertTrue(logged("DeviceInfoController", failed));
  }

  @Test
  public void harnessSharesUrlAndImageThroughChoosers() {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    a.shareURL("subject", "look", "http://www.sample-studio.example/");
    a.shareImage("MyImage", "very smile", "/sdcard/DCIM/test/coin.png");
    // getNextStartedActivity returns the latest start first, so the image chooser comes out before
    // the URL one.
    Intent image = shadowOf(a).getNextStartedActivity();
    Intent url = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, url.getAction());
    assertEquals(Intent.ACTION_CHOOSER, image.getAction());
    // Unwraps the SEND intent that each chooser carries.
    url = url.getParcelableExtra(Intent.EXTRA_INTENT);
    image = image.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, url.getAction());
    // The shared text is the message and URL joined by a space.
    assertEquals("look http://www.sample-studio.example/", url.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals(Intent.ACTION_SEND, image.getAction());
    assertEquals("very smile", image.getStringExtra(Intent.EXTRA_TEXT));
    // The image is attached as a file Uri of the given path.
    assertEquals(Uri.fromFile(new File("/sdcard/DCIM/test/coin.png")),
        image.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void harnessSavesAndRestoresStateWithNoVideoPlaying() {
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    Bundle state = new Bundle();
    // Counted before destroying, so the restored activity can be checked for the same number of
    // fragments and no duplicates.
    int fragments = c.get().getFragmentManager().getFragments().size();
    c.pause().saveInstanceState(state).stop().destroy();
    // With no video playing, the saved state must not name a video player.
    assertFalse(state.containsKey("videoPlayerName"));
    MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
    assertTrue(restored.findViewById(R.id.uiHolder).isShown());
    assertEquals(fragments, restored.getFragmentManager().getFragments().size());
  }
}
