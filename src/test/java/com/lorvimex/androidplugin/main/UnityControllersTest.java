/*
 * Robolectric tests that drive each Unity-facing controller against a real Activity and check its
 * effects through shadows: toasts, dialogs, started intents, window flags, the vibrator, location
 * updates and video state. The @Before method builds a fresh Activity and also publishes it as
 * UnityPlayer.currentActivity, so controllers built without a context find it. Delayed work is
 * released by advancing the main looper's clock with idleFor. Assertions placed before and after
 * that call therefore see the state before and after the posted task runs.
 */
package com.lorvimex.androidplugin.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;
import com.google.android.gms.appindexing.AppIndex;
import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.appindexing.AppIndexingPlugin;
import com.lorvimex.androidplugin.battery.BatteryController;
import com.lorvimex.androidplugin.gps.GPSController;
import com.lorvimex.androidplugin.utils.Utils;
import com.lorvimex.androidplugin.vibrator.VibratorController;
import com.lorvimex.androidplugin.videoplayer.VideoPlayerController;
import com.unity3d.player.UnityPlayer;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class UnityControllersTest {
  /**
   * Rebuilt before every test, so nothing set on it carries over between tests.
   */
  private Activity activity;

  @Before
  public void unity() {
    // setup() takes the Activity through create, start, resume and visible, so it has a window and
    // decor view for the screen-mode and video checks.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Read by controllers that take no context, such as VibratorController and the static plugin
    // entry points; each test overwrites it.
    UnityPlayer.currentActivity = activity;
  }

  /**
   * Advances the looper clock by ms and runs every task due by then; idleFor(0) runs only work
   * already queued, such as a broadcast delivery or a click handler.
   */
  private static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void appIndexingPluginStartsAndStopsTheViewAction() {
    new AppIndexingPlugin();
    // viewed belongs to the static AppIndexApi object in the stub, so it is cleared here in case
    // another test left actions in it.
    AppIndex.AppIndexApi.viewed.clear();
    AppIndexingPlugin.SetDebug(1);
    assertEquals("[AppIndexingPlugin] enable debug 1", ShadowToast.getTextOfLatestToast());
    AppIndexingPlugin.initGoogleIndexing("Hoppy", "android-app://com.x/h/p", "http://w.example/p");
    AppIndexingPlugin.startGoogleIndexing();
    // startGoogleIndexing is expected to hand over one view action built from the three init
    // arguments, so index 0 holds it.
    AppIndex.Action action = AppIndex.AppIndexApi.viewed.get(0);
    assertEquals("Hoppy", action.title);
    assertEquals("android-app://com.x/h/p", action.appUri.toString());
    assertEquals("http://w.example/p", action.webUrl.toString());
    // Stopping must end the very same Action object, since the stub's end removes it from viewed
    // by equality and Action does not override equals.
    AppIndexingPlugin.stopGoogleIndexing();
    assertTrue(AppIndex.AppIndexApi.viewed.isEmpty());
  }

  @Test
  public void batteryControllerReportsTheLevelFraction() {
    BatteryController battery = new BatteryController(activity);
    // One-element array so the lambda can write the reported value back to the test.
    float[] got = {-1};
    battery.setBatteryLifeChangeListener(life -> got[0] = life);
    // Level 45 over scale 100 is expected to come back as the fraction 0.45, both from the getter
    // and through the listener.
    activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
    idleFor(0);
    assertEquals(0.45f, battery.getBatteryLife(), 1e-6);
    assertEquals(0.45f, got[0], 1e-6);
  }

  @Test
  public void utilsRatePopupAndScreenModes() {
    Utils utils = new Utils(activity);
    utils.showRatePopup("rate me", "rate us please!", "com.prettypet.google.prettycalc");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("rate us please!", shadowOf(dialog).getMessage());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleFor(0);
    assertEquals("market://details?id=com.prettypet.google.prettycalc",
        shadowOf(activity).getNextStartedActivity().getDataString());
    View decor = activity.getWindow().getDecorView();
    // The 500 is a delay: right after the call the flag is already set but the fullscreen bit is
    // not yet on the decor view; after idleFor(500) both immersive-sticky and fullscreen are set.
    utils.immerseMode(500);
    assertTrue(utils.isImmersiveMode);
    assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    idleFor(500);
    assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN,
        decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN));
    // Reverts the flag and the fullscreen bit at once, with no delay.
    utils.showSystemUI();
    assertFalse(utils.isImmersiveMode);
    assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    // fullScreenMode is checked on a separate, only created Activity, through the window's
    // FLAG_FULLSCREEN attribute rather than the decor's system UI bits.
    Activity fresh = Robolectric.buildActivity(Activity.class).create().get();
    new Utils(fresh).fullScreenMode();
    assertNotEquals(0, fresh.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Test
  public void vibratorControllerUsesUnityActivity() {
    // The shadow comes from the test's activity because VibratorController takes no context and is
    // expected to use UnityPlayer.currentActivity.
    ShadowVibrator shadow = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    VibratorController vibrator = new VibratorController();
    vibrator.vibrate(400);
    assertTrue(vibrator.isVibrating);
    assertEquals(400, shadow.getMilliseconds());
    // isVibrating must clear itself once 400 ms have passed on the looper clock.
    idleFor(400);
    assertFalse(vibrator.isVibrating);
    long[] pattern = {0, 100, 1000};
    // The pattern is passed through unchanged and sets isVibrating; stopVibrate must both cancel
    // the vibrator and clear the flag.
    vibrator.vibratePattern(pattern);
    assertArrayEquals(pattern, shadow.getPattern());
    assertTrue(vibrator.isVibrating);
    vibrator.stopVibrate();
    assertTrue(shadow.isCancelled());
    assertFalse(vibrator.isVibrating);
  }

  @Test
  public void gpsControllerInitStartsLocationUpdates() {
    LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    // Expected to register exactly one listener on the GPS provider.
    new GPSController(activity).init(true, 0, 1);
    assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(1.5);
    here.setLongitude(2.5);
    // The simulated fix at 1.5, 2.5 must reach that listener once the looper idles and be logged
    // under the GPSController tag.
    shadowOf(lm).simulateLocation(here);
    idleFor(0);
    assertTrue(MainActivityTest.logged("GPSController", "location 1.5,2.5"));
  }

  @Test
  public void videoPlayerSavesAndRestoresPlayback() {
    VideoPlayerController player = new VideoPlayerController(activity);
    Bundle state = new Bundle();
    // Pausing and resuming before any video has started must leave the bundle empty.
    player.pause(state);
    player.resume(state);
    assertTrue(state.isEmpty());
    player.startVideoPlayerIntent("alert");
    // The VideoView is found by walking every descendant of the decor view, since the test holds
    // no direct reference to it.
    VideoView video = (VideoView) Utils.getAllChildrenOfView(activity.getWindow().getDecorView()).stream()
        .filter(v -> v instanceof VideoView).findFirst().get();
    // The name "alert" is expected to resolve to the raw resource R.raw.alert in this package.
    String uri = "android.resource://com.lorvimex.androidplugin/" + R.raw.alert;
    assertEquals(uri, shadowOf(video).getVideoURIString());
    video.seekTo(1500);
    // pause is expected to save the URI and position 1500 into state and pause the view.
    player.pause(state);
    assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
    // A second Activity models recreation: resuming with the saved bundle must rebuild the view
    // with the same URI, seek to 1500 and start playback.
    Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
    new VideoPlayerController(recreated).resume(state);
    video = (VideoView) Utils.getAllChildrenOfView(recreated.getWindow().getDecorView()).stream()
        .filter(v -> v instanceof VideoView).findFirst().get();
    assertEquals(uri, shadowOf(video).getVideoURIString());
    assertEquals(1500, video.getCurrentPosition());
    assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
  }
}
