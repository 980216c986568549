package com.lorvimex.androidplugin.main;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.alarm.AlarmController;
import com.lorvimex.androidplugin.appindexing.AppIndexingController;
import com.lorvimex.androidplugin.audiorecorder.MicRecorder;
import com.lorvimex.androidplugin.camera.CameraController;
import com.lorvimex.androidplugin.camera.CameraFragment;
import com.lorvimex.androidplugin.camera.CustomCameraController;
import com.lorvimex.androidplugin.contactinfo.ContactController;
import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;
import com.lorvimex.androidplugin.gps.GPSController;
import com.lorvimex.androidplugin.image.ImageController;
import com.lorvimex.androidplugin.internetchecker.InternetChecker;
import com.lorvimex.androidplugin.notification.NotificationController;
import com.lorvimex.androidplugin.shareintent.ShareIntentController;
import com.lorvimex.androidplugin.test.DeviceInfoTest;
import com.lorvimex.androidplugin.test.SQLTest;
import com.lorvimex.androidplugin.test.SpeechRecognitionTest;
import com.lorvimex.androidplugin.time.TimeController;
import com.lorvimex.androidplugin.tts.TextToSpeechController;
import com.lorvimex.androidplugin.utils.IFinishCheckInternet;
import com.lorvimex.androidplugin.utils.Utils;
import com.lorvimex.androidplugin.vibrator.VibratorController;
import com.lorvimex.androidplugin.videoplayer.VideoPlayerController;

import java.io.File;
import java.util.ArrayList;

/**
 * Test harness activity that builds every plugin controller by hand. Controllers that extend
 * Fragment are attached as headless fragments under fixed tags.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        IFinishCheckInternet, RecognitionListener {

  /**
   * Defining Tag
   */
  private static final String TAG = "MainActivity";

  /**
   * Internet Controller variable
   */
  private InternetChecker internetChecker;

  /**
   * Share Intent Controller variable
   */
  private ShareIntentController shareIntentController;

  /**
   * Alarm Controller variable
   */
  private AlarmController alarmController;

  /**
   * Notification controller variable
   * <p/>
   * Notification Controller
   */
  private NotificationController notificationController;

  /**
   * AppIndexingController variable
   */
  private AppIndexingController appIndexingController;

  /**
   * VibratorController variable
   */
  private VibratorController vibratorController;

  /**
   * GPSController variable
   */
  private GPSController gpsController;

  /**
   * Test cases
   */
  private DeviceInfoTest deviceInfoTest;
  /**
   * Assigned nowhere in this class; speech recognition is wired directly through speechRecognizer.
   */
  private SpeechRecognitionTest speechRecognitionTest;

  /**
   * Video player controller variable
   */
  private VideoPlayerController videoPlayerController;

  /**
   * Audio recorder variable
   */
  private MicRecorder audioRecorder;

  /**
   * SpeechRecognizer variable
   */
  private SpeechRecognizer speechRecognizer;

  /**
   * CameraController variable
   */
  private CameraController cameraController;

  /**
   * ImageController variable
   */
  private ImageController imageController;

  /**
   * TextToSpeechController variable
   */
  private TextToSpeechController textToSpeechController;

  /**
   * ContactController variable
   */
  private ContactController contactController;

  /**
   * CustomCameraController variable
   */
  private CustomCameraController customCameraController;

  /**
   * CameraFragment variable
   */
  private CameraFragment cameraFragment;

  private SQLTest sqlTest;

  private TimeController timeController;

  private Utils utils;

  private DeviceInfoController deviceInfoController;

  /**
   * onCreate function
   *
   * @param savedInstanceState - bundle data
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // These three are built before setContentView, so their constructors must not need the layout.
    sqlTest = new SQLTest(this);

    timeController = new TimeController(this);

    utils = new Utils(this);

    //setup layout
    setContentView(R.layout.activity_main);

    alarmController = new AlarmController(this);
    alarmController.init();

    //audio recorder test
    audioRecorder = new MicRecorder(this);
    // Arguments are passed as they stand: a folder path, a name and a flag. The recorder is
    // released in onStop.
    audioRecorder.initAudioRecorder("androidplugin/audiomo/", "testko", false);

    shareIntentController = new ShareIntentController(this);
    notificationController = new NotificationController(this);
    appIndexingController = new AppIndexingController(this);
    vibratorController = new VibratorController();
    gpsController = new GPSController(this);
    // Arguments are passed to GPSController as they stand; their meaning is defined there.
    gpsController.init(true, 0, 1);
    videoPlayerController = new VideoPlayerController(this);
    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
    //SpeechRecognizer
    speechRecognizer.setRecognitionListener(this);

    //cameraController
    cameraController = new CameraController();
    // Each controller gets its own transaction, and commit is asynchronous, so none of these
    // fragments is attached by the end of onCreate. Tags must stay unique per fragment. After a
    // recreation the fragments restored under these tags are used instead of the new ones.
    FragmentManager fm = this.getFragmentManager();
    cameraController = Utils.addFragment(fm, cameraController, "cameraController");
    //add folder name
    cameraController.folderName = "TestingAUP";

    //imageController
    imageController = new ImageController();
    imageController = Utils.addFragment(fm, imageController, "imageController");

    //textoSpeechController
    textToSpeechController = new TextToSpeechController();
    textToSpeechController = Utils.addFragment(fm, textToSpeechController, "textToSpeechController");

    //contactController
    contactController = new ContactController();
    contactController = Utils.addFragment(fm, contactController, "contactController");

    //customCameraController
    customCameraController = new CustomCameraController();
    customCameraController = Utils.addFragment(fm, customCameraController, "customCameraController");

    //cameraFragment
    cameraFragment = new CameraFragment();

    //deviceInfoController
    deviceInfoController = new DeviceInfoController();
    deviceInfoController = Utils.addFragment(fm, deviceInfoController, "deviceInfoController");

    //init internet controller
    internetChecker = new InternetChecker();
    internetChecker = Utils.addFragment(fm, internetChecker, "internetChecker");

    /**
     * Notification Controller: check extra from intent
     */
    int extraFromIntent = notificationController.GetExtra();
    // GetExtra returns 1 when the activity was opened with the notification extra; any other value
    // is treated as no message.
    if (extraFromIntent == 1) {
      System.out.println("[MainActivity] check message: " + extraFromIntent);
    } else {
      System.out.println("[MainActivity] no extra message!");
    }

    //listen to clicks on every button in the layout
    for (View childView : Utils.getAllChildrenOfView(findViewById(R.id.uiHolder))) {
      if (childView instanceof Button) {
        System.out.println("detect button!");
        childView.setOnClickListener(this);
      }
    }

    /**
     * test
     */
    this.deviceInfoTest = new DeviceInfoTest(this);

    System.out.println("onCreate Main!");
  }

  /**
   * function to handle clicked on ui with id
   */
  @Override
  public void onClick(View v) {
    System.out.println("check click " + v.getId());

    // Button ids are routed to device-info tests, not to the features their names suggest. The
    // flashlight and vibrator branches do nothing.
    if (v.getId() == R.id.notificationButton) {
      this.deviceInfoTest.getTelephonyDeviceId();
    } else if (v.getId() == R.id.showRateButton) {
      this.deviceInfoTest.getTelephonySimSerialNumber();
    } else if (v.getId() == R.id.flashlightButton) {
    } else if (v.getId() == R.id.vibratorButton) {
    }
  }

  /**
   * Builds the path as external storage root plus /DCIM/test/coin.png; the file is not checked for
   * existence before sharing.
   */
  private void ShareIntent() {
    File rootsd = Environment.getExternalStorageDirectory();
    File dcim = new File(rootsd.getAbsolutePath() + "/DCIM");
    String imagePath = dcim.toString() + "/test/coin.png";
    Log.d("Main", "ShareIntent imagePath " + imagePath);
    System.out.println(" imagePath " + imagePath);
    shareImage("MyImage", "very smile", imagePath);
  }

  private void showRatePopup() {
    // 1st argument: title of popup
    // 2nd argument: message of popup
    // 3rd argument: package name of app
    utils.showRatePopup("rate me", "rate us please!", "com.prettypet.google.prettycalc");
  }

  private void flashLightOnOff() {
  }

  /**
   * Toggle: a second call while vibrating stops it instead of restarting the 400 ms vibration.
   */
  private void vibrate() {
    if (vibratorController.isVibrating) {
      vibratorController.stopVibrate();
    } else {
      vibratorController.vibrate(400);
    }
  }

  private void vibratePattern() {
    if (vibratorController.isVibrating) {
      vibratorController.stopVibrate();
    } else {
      // Off/on durations in milliseconds: wait 0, vibrate 100, pause 1000.
      long[] pattern = {0, 100, 1000};
      vibratorController.vibratePattern(pattern);
    }
  }

  /**
   * Toggles between immersive mode, with 500 passed to immerseMode, and showing the system UI,
   * based on utils.isImmersiveMode.
   */
  private void immersiveMode() {
    if (!utils.isImmersiveMode) {
      utils.immerseMode(500);
    } else {
      utils.showSystemUI();
    }
  }

  private void playVideo() {
    videoPlayerController.startVideoPlayerIntent("kitkat");
  }

  /**
   * onCreateOptionsMenu function
   *
   * @param menu - Menu variable
   * @return boolean
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  /**
   * onOptionsItemSelected function
   *
   * @param item - MenuItem
   * @return boolean
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * onStart function
   */
  @Override
  protected void onStart() {
    super.onStart();

    appIndexingController.init("Hoppy Island",
        "android-app://com.lorvimex.androidplugin/play.google.com/store/apps/details?id=com.lorvimex.androidplugin",
        "http://www.sample-studio.example/");
    new Thread(new Task()).start();
  }

  /**
   * onStop function
   */
  @Override
  protected void onStop() {
    // Indexing is stopped in both onPause and onStop, so stopIndex runs twice on a normal stop.
    appIndexingController.stopIndex();

    super.onStop();

    // The recorder is released after super.onStop, so any recording started in onCreate is lost
    // once the activity stops.
    audioRecorder.releaseAudio();
  }

  /**
   * onDestroy function: the recognizer made in onCreate is released here.
   */
  @Override
  protected void onDestroy() {
    speechRecognizer.destroy();
    super.onDestroy();
  }

  /**
   * onPause function
   */
  @Override
  protected void onPause() {
    appIndexingController.stopIndex();
    super.onPause();
  }

  /**
   * onResume function
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Started here, as onPause stops it.
    appIndexingController.startIndex();
  }

  /**
   * shareURL - share url intent
   *
   * @param subject        - subject
   * @param subjectContent - content
   * @param url            - url
   */
  public void shareURL(String subject, String subjectContent, String url) {
    shareIntentController.shareURL(subject, subjectContent, url);
  }

  /**
   * share image intent
   *
   * @param subject        - subject
   * @param subjectContent - content
   * @param path           - image path in sdCard
   */
  public void shareImage(String subject, String subjectContent, String path) {
    shareIntentController.shareImage(subject, subjectContent, path);
  }

  public void ShowNotification() {
    // Fixed request code, so repeated calls replace the same scheduled notification rather than
    // adding new ones.
    int requestCodeUniqueId = 1101;
    notificationController.scheduleNotification("notification title", requestCodeUniqueId,
        notificationController.notificationSimple(
            requestCodeUniqueId,
            "notification title",
            "notification message",
            "notification ticker message",
            true, true
        ), 2000, 1);
  }

  /**
   * Schedules repeatNum notifications 2 s apart, each with its own request code. For example, with
   * 3: codes 1101, 1102, 1103 at delays 0, 2000 and 4000 ms. Zero or a negative count schedules
   * nothing.
   */
  public void ScheduleNotification(int repeatNum) {
    for (int i = 0; i < repeatNum; i++) {
      int requestCodeUniqueId = 1101 + i;
      int delayMilis = i * 2000;
      notificationController.scheduleNotification("notification title", requestCodeUniqueId,
          notificationController.notificationSimple(
              requestCodeUniqueId,
              "notification title_" + i,
              "notification message_" + i,
              "notification ticker message_" + i,
              true, true
          ), delayMilis, 1);
    }
  }

  /**
   * Same schedule as the one-argument overload, but the caller's debug flag is passed instead of
   * the fixed 1.
   */
  public void ScheduleNotification(int repeatNum, int isDebug) {
    for (int i = 0; i < repeatNum; i++) {
      int requestCodeUniqueId = 1101 + i;
      int delayMilis = i * 2000;

      notificationController.scheduleNotification("notification title", requestCodeUniqueId,
          notificationController.notificationSimple(
              requestCodeUniqueId,
              "notification title_" + i,
              "notification message_" + i,
              "notification ticker message_" + i,
              true, true
          ), delayMilis, isDebug);
    }
  }

  /**
   * Implement Interface what you want
   *
   * @param val - from interface
   */
  @Override
  public void checkInternetComplete(boolean val) {
  }

  /**
   * When save data to bundle
   *
   * @param outState - bundle class
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Video state is written to the bundle after the superclass has saved its own state, and read
    // back in onRestoreInstanceState.
    super.onSaveInstanceState(outState);
    //pause vdo
    videoPlayerController.pause(outState);
  }

  /**
   * When loaded data from bundle
   *
   * @param savedInstanceState - bundle class
   */
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    //resume vdo
    videoPlayerController.resume(savedInstanceState);
  }

  void showToastMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * speech recognition
   */
  public void startSpeechRecognition(int maxResult) {
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResult);
    // The recognizer was bound to this activity as listener in onCreate, so results come back
    // through onResults.
    speechRecognizer.startListening(intent);
    showToastMessage("[speech recognition]: startListening");
    Log.d("[speech recognition]", "startListening");
  }

  /*
   * speech recognition: interface
   */

  @Override
  public void onReadyForSpeech(Bundle params) {
    showToastMessage("[speech recognition]: onReadyForSpeech");
    Log.d("[speech recognition]", "onReadyForSpeech");
  }

  @Override
  public void onBeginningOfSpeech() {
    showToastMessage("[speech recognition]: onBeginningOfSpeech");
    Log.d("[speech recognition]", "onBeginningOfSpeech");
  }

  @Override
  public void onRmsChanged(float rmsdB) {
  }

  @Override
  public void onBufferReceived(byte[] buffer) {
    showToastMessage("[speech recognition]: onBufferReceived");
    Log.d("[speech recognition]", "onBufferReceived");
  }

  @Override
  public void onEndOfSpeech() {
    showToastMessage("[speech recognition]: onEndOfSpeech");
    Log.d("[speech recognition]", "onEndOfSpeech");
  }

  @Override
  public void onError(int error) {
    showToastMessage("[speech recognition]: onError");
    Log.d("[speech recognition]", "onError");
  }

  @Override
  public void onResults(Bundle results) {
    // A bundle without recognition results gives null matches, which are skipped like an empty list.
    ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    if (matches != null && !matches.isEmpty()) {
      showToastMessage("[speech recognition got text]: " + matches.get(0));
      // log up to the first five results, as many as were returned
      StringBuilder resultLog = new StringBuilder("onResults: ");
      for (int i = 0; i < matches.size() && i < 5; i++) {
        // The first entry is labelled "[1]" with no colon, later ones "[n]: ". For example, "a"
        // and "b" give "onResults: [1]a[2]: b".
        resultLog.append(i == 0 ? "[1]" : "[" + (i + 1) + "]: ").append(matches.get(i));
      }
      Log.d("[speech recognition]", resultLog.toString());
    }
  }

  @Override
  public void onPartialResults(Bundle partialResults) {
    showToastMessage("[speech recognition]: onPartialResults");
    Log.d("[speech recognition]", "onPartialResults");
  }

  @Override
  public void onEvent(int eventType, Bundle params) {
    showToastMessage("[speech recognition]: onEvent");
    Log.d("[speech recognition]", "onEvent");
  }

  /**
   * Prepares a looper but quits it without calling Looper.loop(), so mHandler never handles any
   * message.
   */
  class LooperThread extends Thread {
    public Handler mHandler;

    @Override
    public void run() {
      Looper.prepare();
      deviceInfoController.getAdvertisingId();
      mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          // process incoming messages here
        }
      };
      Looper.myLooper().quit();
    }
  }

  /**
   * Calls getAdvertisingId off the UI thread; onStart runs it on a worker thread once the fragments
   * are attached.
   */
  class Task implements Runnable {
    @Override
    public void run() {
      deviceInfoController.getAdvertisingId();
    }
  }
}
