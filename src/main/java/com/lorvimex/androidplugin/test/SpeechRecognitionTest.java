package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;

import com.lorvimex.androidplugin.speech.ISpeech;
import com.lorvimex.androidplugin.speech.SpeechController;
import com.lorvimex.androidplugin.tts.TextToSpeechController;

/**
 * Drives speech recognition and text-to-speech from an Activity. The TTS controller is added as a
 * fragment, the speech controller reports to this object through ISpeech, and each recognition
 * result is spoken back. The speech controller is initialised only when checkSupport(true) passes.
 */
public class SpeechRecognitionTest implements ISpeech{
	private TextToSpeechController textToSpeechController;
    private SpeechController speechController;
    private Activity activity;
	public SpeechRecognitionTest(Activity activity) {
		this.activity = activity;
		FragmentManager fm = this.activity.getFragmentManager();
		textToSpeechController = new TextToSpeechController(); 
		// commit is asynchronous, so the fragment may not yet be attached when the methods below
		// first use it.
		fm.beginTransaction().add(textToSpeechController, "textToSpeechController").commit();
		speechController = new SpeechController(this.activity);
		speechController.setSpeechEventListener(this);
		if(speechController.checkSupport(true)){
			speechController.init();
		}
	}
	
	public void startListeningNoBeep(){
		// Up to 5 results, with the start beep muted and debug toasts on.
		int maxList = 5;
		boolean isMuteBeep=true;
		boolean isDebug=true;
		speechController.startListeningNoBeep(maxList, isMuteBeep, isDebug);
	}
	public void startListening(){
		int maxList=5;
		boolean isDebug=true;
	    speechController.startListening(maxList, isDebug);
	}
	public void getAvailableLocale(){
		if(textToSpeechController.checkTTSActivity()){
			textToSpeechController.getAvailableLocale();
		}
	}
	public void setVolume(){
		textToSpeechController.increaseMusicVolumeByValue(50);
	}
	/**
	 * These callbacks ignore their events; only Results acts.
	 */
	@Override
	public void ReadyForSpeech(String val) {
	}

	@Override
	public void BeginningOfSpeech(String val) {
	}

	@Override
	public void EndOfSpeech(String val) {
	}

	@Override
	public void Error(int val) {
	}

	@Override
	public void Results(String val) {
		if(textToSpeechController!=null){
			if(textToSpeechController.checkTTSActivity()){
				// Speaks only the text before the first comma; a result with no comma is spoken
				// whole.
				String[] firstWord = val.split(",");
				textToSpeechController.speak(firstWord[0], "textToSpeechTest");
			}
		}
	}
	
}
