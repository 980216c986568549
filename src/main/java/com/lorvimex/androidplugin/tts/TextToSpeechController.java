package com.lorvimex.androidplugin.tts;

import android.app.Fragment;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.lorvimex.androidplugin.utils.AudioManagerController;

import java.util.HashMap;
import java.util.Locale;

/**
 * Headless fragment that owns a TextToSpeech engine for the host activity. The engine is created
 * when the fragment is attached and is ready once it reports success to onInit.
 */
public class TextToSpeechController extends Fragment implements TextToSpeech.OnInitListener
{
	public static final String TAG = "TextToSpeechController";
	private TextToSpeech textToSpeech;
	private boolean isTTSReady = false;
	private AudioManagerController audioManagerController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both objects need the activity, so they are built in onCreate, once the fragment is
		// attached.
		audioManagerController = new AudioManagerController(getActivity());
		// The engine starts asynchronously; until onInit reports success, speak and
		// getAvailableLocale must not be relied on, so callers check checkTTSActivity first.
		textToSpeech = new TextToSpeech(getActivity(), this);
	}

	@Override
	public void onDestroy() {
		if (textToSpeech != null) {
			// After shutdown the engine cannot be used again, which is why the flag is cleared
			// below.
			textToSpeech.shutdown();
		}
		isTTSReady = false;
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		// Any status other than SUCCESS leaves the flag false for the rest of this engine's life.
		isTTSReady = (status == TextToSpeech.SUCCESS);
		Log.d(TAG, "onInit " + status);
	}

	/**
	 * True once the engine has reported a successful start.
	 */
	public boolean checkTTSActivity() {
		return isTTSReady;
	}

	/**
	 * Speaks the text at once, dropping anything still queued.
	 */
	public void speak(String text, String utteranceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The id tags this utterance for any UtteranceProgressListener set on the engine.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
		textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	/**
	 * Locales the engine can speak, joined with commas, e.g. "en_US,fr_FR".
	 */
	public String getAvailableLocale() {
		String locales = "";
		for (Locale locale : Locale.getAvailableLocales()) {
			// LANG_AVAILABLE and the higher COUNTRY and COUNTRY_VAR results count; missing-data
			// and not-supported results are negative.
			if (textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
				locales += (locales.length() == 0 ? "" : ",") + locale.toString();
			}
		}
		Log.d(TAG, "getAvailableLocale " + locales);
		return locales;
	}

	public void increaseMusicVolumeByValue(int val) {
		audioManagerController.increaseMusicVolumeByValue(val);
	}
}
