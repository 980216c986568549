/*
 * Runs the plugins the way a host game would, inside a Robolectric test with native graphics. The
 * activity is built and fully set up first, so its window has a size to draw into a bitmap, and
 * only then is it published on UnityPlayer before any plugin code runs. The worker thread and the
 * test thread share that activity and the main looper. The test thread drains the looper until the
 * worker finishes, then rethrows any failure from it.
 */
package com.lorvimex.androidplugin.examples;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorvimex.androidplugin.alarm.AlarmPlugin;
import com.lorvimex.androidplugin.appindexing.AppIndexingPlugin;
import com.lorvimex.androidplugin.internetchecker.InternetPlugin;
import com.lorvimex.androidplugin.main.MainActivity;
import com.lorvimex.androidplugin.notification.NotificationPlugin;
import com.lorvimex.androidplugin.speech.SpeechPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;

/**
 * The example start: Android launches the harness, whose window is saved as target/harness.png;
 * then Unity's part, from a thread of its own as Unity calls: it sets the current activity,
 * constructs each plugin and calls a few statics, printing what came back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginExample {

  @Test
  public void run() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    View window = activity.getWindow().getDecorView();
    // The sizes come from the layout done by setup(); createBitmap throws when a width or height
    // is zero, so the view must be laid out first.
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/harness.png")) {
      // PNG is lossless, so the quality argument of 100 has no effect. The target folder must
      // already exist, or the stream constructor throws.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("harness window saved to target/harness.png");

    // Set before the thread starts, so the worker sees it through the happens-before edge of
    // Thread.start.
    UnityPlayer.currentActivity = activity;
    FutureTask<Void> unity = new FutureTask<>(() -> {
      new AlarmPlugin();
      new NotificationPlugin();
      new SpeechPlugin();
      new AppIndexingPlugin();
      new InternetPlugin();
      AlarmPlugin.init();
      AlarmPlugin.setOneTimeAlarm(7, 30, "Wake up", "Alarm message", "Alarm ticker", 1);
      NotificationPlugin.scheduleNotification("Title", "Message", "Ticker", 5000, true, true, 7);
      AppIndexingPlugin.initGoogleIndexing("Hoppy Island", "android-app://com.lorvimex.androidplugin/",
          "http://localhost/");
      AppIndexingPlugin.startGoogleIndexing();
      InternetPlugin.init();
      System.out.println("isOpenUsingNotification: " + NotificationPlugin.isOpenUsingNotification());
      System.out.println("checkSpeechRecognizer: " + SpeechPlugin.checkSpeechRecognizer());
      System.out.println("checkInternet: " + InternetPlugin.checkInternet());
      System.out.println("isWifiConnected: " + InternetPlugin.isWifiConnected());
      System.out.println("getWifiSSID: " + InternetPlugin.getWifiSSID());
      return null;
    });
    new Thread(unity, "Unity").start();
    // the main looper runs what the plugins post to the UI thread while Unity's thread waits
    while (!unity.isDone()) {
      shadowOf(Looper.getMainLooper()).idle();
      // Polls every 10 ms; isDone turns true whether the task returned or threw.
      Thread.sleep(10);
    }
    // Rethrows a failure from the worker wrapped in ExecutionException, which fails the test.
    unity.get();
    // Counts the alarms that the shadow AlarmManager recorded during the run.
    System.out.println("scheduled alarms: "
        + shadowOf(activity.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
  }
}
