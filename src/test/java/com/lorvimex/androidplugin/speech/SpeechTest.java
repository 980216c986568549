/*
 * Robolectric tests for speech recognition, music-volume control and microphone recording, reached
 * through SpeechPlugin, SpeechController, the MainActivity harness, MicRecorder and
 * SpeechRecognitionTest. activity() registers a recognition service on the package manager so a
 * recognizer counts as available. Tests then drive the recognizer with ShadowSpeechRecognizer's
 * trigger methods and record what reaches the ISpeech listener. Volume checks read STREAM_MUSIC
 * from the activity's AudioManager.
 */
package com.lorvimex.androidplugin.speech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.lorvimex.androidplugin.audiorecorder.MicRecorder;
import com.lorvimex.androidplugin.main.MainActivity;
import com.lorvimex.androidplugin.test.SpeechRecognitionTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
	/**
	 * Callback messages in arrival order; JUnit makes a new test instance per test, so each test
	 * starts with an empty list.
	 */
	private final List<String> events = new ArrayList<>();

	private Activity activity() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A service answering RecognitionService.SERVICE_INTERFACE is what
		// SpeechRecognizer.isRecognitionAvailable looks for, so checkSpeechRecognizer can return
		// true.
		ComponentName c = new ComponentName("com.example.asr", "com.example.asr.Service");
		shadowOf(a.getPackageManager()).addServiceIfNotPresent(c);
		shadowOf(a.getPackageManager()).addIntentFilterForService(c, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		return a;
	}

	/**
	 * Each callback adds one entry; errors become "Error <code>" so the code shows in comparisons.
	 */
	private ISpeech listener() {
		return new ISpeech() {
			public void ReadyForSpeech(String m) { events.add(m); }
			public void BeginningOfSpeech(String m) { events.add(m); }
			public void EndOfSpeech(String m) { events.add(m); }
			public void Error(int e) { events.add("Error " + e); }
			public void Results(String m) { events.add(m); }
		};
	}

	/**
	 * Idles the main looper first, so any posted creation or start has run before the latest
	 * recognizer is read.
	 */
	private static ShadowSpeechRecognizer recognizer() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}

	/**
	 * Puts the words, in order, under RESULTS_RECOGNITION, as a real recognition result does.
	 */
	private static Bundle results(String... words) {
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
		return b;
	}

	private static int volume(Activity a) {
		return ((AudioManager) a.getSystemService(Activity.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void speechPluginAsUnityCallsIt() {
		UnityPlayer.currentActivity = activity();
		new SpeechPlugin();
		SpeechPlugin.SetDebug(2);
		assertEquals("[SpeechPlugin] enable debug 2", ShadowToast.getTextOfLatestToast());
		SpeechPlugin.SetDebug(0);
		assertTrue(SpeechPlugin.checkSpeechRecognizer());
		SpeechPlugin.setSpeechEventListener(listener());
		// The argument becomes EXTRA_MAX_RESULTS on the recognizer intent.
		SpeechPlugin.startListening(2);
		ShadowSpeechRecognizer r = recognizer();
		assertEquals(2, r.getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		// Beginning of speech is never triggered, so four events are expected: results come joined
		// by commas, and ERROR_NO_MATCH arrives as 7.
		r.triggerOnReadyForSpeech(new Bundle());
		r.triggerOnEndOfSpeech();
		r.triggerOnResults(results("hi", "high"));
		r.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertEquals(Arrays.asList("ReadyForSpeech", "EndOfSpeech", "hi,high", "Error 7"), events);
		SpeechPlugin.cancel();
		SpeechPlugin.stopListening();
		SpeechPlugin.stopCancel();

		Activity a = UnityPlayer.currentActivity;
		// Raising by 5 first lifts the volume off zero, so v is a known reference for the steps
		// after it.
		SpeechPlugin.increaseMusicVolumeByValue(5);
		int v = volume(a);
		SpeechPlugin.increaseMusicVolume();
		// Up 1 then down 3 nets v - 2; the single-step decrease takes one more, giving v - 3.
		SpeechPlugin.decreaseMusicVolumeByValue(3);
		assertEquals(v - 2, volume(a));
		SpeechPlugin.decreaseMusicVolume();
		assertEquals(v - 3, volume(a));
		// With false the volume stays put; with true it must be muted to 0.
		SpeechPlugin.startListeningNoBeep(1, false);
		assertEquals(v - 3, volume(a));
		SpeechPlugin.startListeningNoBeep(1, true);
		assertEquals(0, volume(a));
		// Must destroy the recognizer that the listening calls created.
		SpeechPlugin.destroySpeechController();
		assertTrue(recognizer().isDestroyed());
	}

	@Test
	public void harnessStartsSpeechRecognitionAndToastsFirstResult() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.startSpeechRecognition(3);
		ShadowSpeechRecognizer r = recognizer();
		assertEquals(3, r.getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		// An empty bundle must not throw; only the first word of the next result is toasted.
		r.triggerOnResults(new Bundle());
		r.triggerOnResults(results("hello", "yellow"));
		assertEquals("[speech recognition got text]: hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void harnessPreparesMicRecorderAndReleasesItOnStop() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Private fields are read by reflection: the harness's audioRecorder and the MediaRecorder
		// inside it.
		Object mic = ReflectionHelpers.getField(c.get(), "audioRecorder");
		ShadowMediaRecorder rec = shadowOf((MediaRecorder) ReflectionHelpers.getField(mic, "mediaRecorder"));
		// Setup alone must leave the recorder prepared on the microphone, writing testko.3gp in a
		// created androidplugin/audiomo folder on external storage.
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, rec.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, rec.getAudioSource());
		File out = new File(Environment.getExternalStorageDirectory(), "androidplugin/audiomo/testko.3gp");
		assertEquals(out.getAbsolutePath(), rec.getOutputPath());
		assertTrue(out.getParentFile().isDirectory());
		// Pausing and stopping the activity must release the recorder.
		c.pause().stop();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());

		MicRecorder started = new MicRecorder(c.get());
		// With true the recorder is expected to be recording at once.
		started.initAudioRecorder("a/", "b", true);
		rec = shadowOf((MediaRecorder) ReflectionHelpers.getField(started, "mediaRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
		started.releaseAudio();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
	}

	@Test
	public void speechRecognitionTestSpeaksFirstResultOnceTtsIsReady() {
		SpeechRecognitionTest t = new SpeechRecognitionTest(activity());
		t.startListening();
		ShadowSpeechRecognizer r = recognizer();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		r.triggerOnResults(results("good", "wood"));
		// Results arriving before the engine's onInit must be dropped, so nothing is spoken yet.
		assertNull(tts.getLastSpokenText());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		r.triggerOnResults(results("good", "wood"));
		// After SUCCESS the first result is spoken with utterance id textToSpeechTest.
		assertEquals("good", tts.getLastSpokenText());
		assertEquals("textToSpeechTest", ShadowTextToSpeech.getLastParams().getString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID));
	}

	@Test
	public void rulesVolumeBoundsEmptyResultsAndMissingListener() {
		Activity a = activity();
		SpeechController s = new SpeechController(a);
		s.init();
		// 1000 exceeds the stream range, so the volume must clamp to the maximum and then to zero;
		// one more decrease at zero stays at zero.
		s.increaseMusicVolumeByValue(1000);
		assertEquals(((AudioManager) a.getSystemService(Activity.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume(a));
		s.decreaseMusicVolumeByValue(1000);
		s.decreaseMusicVolume();
		assertEquals(0, volume(a));

		// Results and errors before a listener is set must be dropped without throwing.
		s.startListening(1, false);
		ShadowSpeechRecognizer r = recognizer();
		r.triggerOnResults(results("nobody listens"));
		r.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		s.setSpeechEventListener(listener());
		// With a listener set, a bundle lacking the key and an empty list must still add no event.
		r.triggerOnResults(new Bundle());
		r.triggerOnResults(results());
		assertTrue(events.isEmpty());
	}
}
