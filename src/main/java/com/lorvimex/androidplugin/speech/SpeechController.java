/*
 * Drives the platform SpeechRecognizer and acts as its own RecognitionListener, relaying callbacks
 * to an ISpeech listener on the activity's UI thread. init must run first: it creates the
 * recognizer and the AudioManagerController that the start and volume methods use. Each start
 * method builds a free-form recognition intent and records the debug flag that later callbacks
 * read before showing toasts. Results reach the listener as one comma-joined string, while partial
 * results and other events are only logged.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import com.lorvimex.androidplugin.utils.AudioManagerController;

import java.util.ArrayList;

public class SpeechController implements RecognitionListener
{		
	/**
	 * Static, so all instances share one recognizer; each init replaces it with a new one whose
	 * listener is that instance.
	 */
	private static SpeechRecognizer speechRecognizer;
	private ISpeech ispeech = null;
	/**
	 * Set by the last start call and read by later callbacks and by the stop and cancel tasks.
	 */
	private boolean isDebug = false;
	/**
	 * Null until init, so the volume methods do nothing before it runs.
	 */
	private AudioManagerController audioManagerController;
	private Activity activity;
	
	public SpeechController(Activity activity){
		this.activity=activity;
		
	}
	
	public void init()
	{
		/*
		 * init audioManagerController
		 */
		audioManagerController=new AudioManagerController(activity);
		
		// SpeechRecognizer must be created and used on the main thread; SpeechPlugin runs init
		// through runOnUiThread.
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity.getApplicationContext());
		if (speechRecognizer != null)	 
		{
			speechRecognizer.setRecognitionListener(this);
		}
	}
	
	public void setSpeechEventListener(ISpeech ispeech)
	{		
		this.ispeech = ispeech;
	}
	
	public boolean checkSupport(boolean isDebug)
	{	
		return SpeechRecognizer.isRecognitionAvailable(activity.getApplicationContext());					
	}
	
	public void startListening(int numberOfResults, boolean isDebug) 
	{			
		this.isDebug = isDebug;
		if(audioManagerController!=null){
			if(audioManagerController.getCurrentMusicVolume()>0){
				audioManagerController.setMusicStreamVolume(audioManagerController.getCurrentMusicVolume());
			} else {
				audioManagerController.setMusicStreamVolume(audioManagerController.getCurrentMusicVolume());
			}
		}
		
		// Free-form model, a fixed prompt and EXTRA_MAX_RESULTS set to numberOfResults, which caps
		// the list later joined in onResults.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// This is the Java package of the activity class, which can differ from the app's package
		// name.
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,activity.getClass().getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	
		//limits the number of recognition results returned
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, numberOfResults);				
		speechRecognizer.startListening(intent);
		if(isDebug){
			Toast.makeText(activity, "startListening", Toast.LENGTH_SHORT).show();
			Log.d("[speech recognition]", "startListening");
		}
	}
	
	/**
	 * Sends the same request as startListening, except that with isMuteBeep the music stream
	 * volume is set to 0 first and stays there until a volume method raises it.
	 */
	public void startListeningNoBeep(int numberOfResults, boolean isMuteBeep, boolean isDebug) 
	{			
		this.isDebug = isDebug;
		if(isMuteBeep){
			if(audioManagerController!=null)audioManagerController.setMusicStreamVolume(0);
		} else {
			if(audioManagerController!=null){
				if(audioManagerController.getCurrentMusicVolume()>0){
					audioManagerController.setMusicStreamVolume(audioManagerController.getCurrentMusicVolume());
				} else {
					audioManagerController.setMusicStreamVolume(audioManagerController.getCurrentMusicVolume());
				}
			}
		}
		
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,activity.getClass().getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	
		//limits the number of recognition results returned
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, numberOfResults);				
		speechRecognizer.startListening(intent);
		if(isDebug){
			Toast.makeText(activity, "startListening", Toast.LENGTH_SHORT).show();
			Log.d("[speech recognition]", "startListening");
		}
	}
	
	/**
	 * Posted to the UI thread, so isDebug is read when the task runs, not when cancel is called.
	 */
	public void cancel() 
	{			
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechRecognizer.cancel();				
				Log.d("[speech recognition]", "cancel");
				if(isDebug)	showToastMessage("[speech recognition]: cancel");
			}
		});
	}
	
	public void stopListening() 
	{			
		activity.runOnUiThread(new Runnable() {
			public void run() {			
				speechRecognizer.stopListening();
				Log.d("[speech recognition]", "stopListening");
				if(isDebug)	showToastMessage("[speech recognition]: stopListening");				
			}
		});		
	}
	
	/**
	 * Stop and cancel run in one UI-thread task, so no other posted call runs between them.
	 */
	public void stopCancel() 
	{			
		activity.runOnUiThread(new Runnable() {
			public void run() {			
				speechRecognizer.stopListening();
				speechRecognizer.cancel();
				Log.d("[speech recognition]", "stopAndCancel");
				if(isDebug)	showToastMessage("[speech recognition]: stopAndCancel");				
			}
		});		
	}
	
	/**
	 * Runs on the calling thread, unlike cancel and stop; SpeechPlugin posts it to the UI thread.
	 * The static field keeps the destroyed recognizer, so init must run again before another
	 * start.
	 */
	public void destroySpeechController(){
		speechRecognizer.stopListening();
		speechRecognizer.destroy();
	}
	
	
	public void increaseMusicVolume(){
		if(audioManagerController!=null){
			audioManagerController.increaseMusicVolume();
		}
	}
	
	public void increaseMusicVolumeByValue(int val){
		if(audioManagerController!=null){
			audioManagerController.increaseMusicVolumeByValue(val);
		}
	}
	
	public void decreaseMusicVolume(){
		if(audioManagerController!=null){
			audioManagerController.decreaseMusicVolume();
		}
	}
	
	public void decreaseMusicVolumeByValue(int val){
		if(audioManagerController!=null){
			audioManagerController.decreaseMusicVolumeByValue(val);
		}
	}

	@Override
	public void onReadyForSpeech(Bundle params) 
	{
		// The ISpeech call is posted to the UI thread while the log line runs at once on the
		// callback thread, so the log can appear before the listener runs.
		activity.runOnUiThread(new Runnable() {
			public void run() {				
				if(ispeech != null) ispeech.ReadyForSpeech("ReadyForSpeech");						
				if(isDebug)	showToastMessage("[speech recognition]: onReadyForSpeech");
			}
		});					
		Log.d("[speech recognition]", "onReadyForSpeech");	
	}

	@Override
	public void onBeginningOfSpeech() 
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {				
				if(ispeech != null) ispeech.BeginningOfSpeech("BeginningOfSpeech");						
				if(isDebug)	showToastMessage("[speech recognition]: onBeginningOfSpeech");
			}
		});					
		Log.d("[speech recognition]", "onBeginningOfSpeech");	
	}

	/**
	 * Called often with the input level; ignored, and nothing reaches ISpeech.
	 */
	@Override
	public void onRmsChanged(float rmsdB) 
	{
	}

	@Override
	public void onBufferReceived(byte[] buffer) 
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {			
				if(isDebug)	showToastMessage("[speech recognition]: onBufferReceived");
			}
		});			
		Log.d("[speech recognition]", "onBufferReceived");	
	}

	@Override
	public void onEndOfSpeech() 
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {				
				if(ispeech != null) ispeech.EndOfSpeech("EndOfSpeech");						
				if(isDebug)	showToastMessage("[speech recognition]: onEndOfSpeech");
			}
		});					
		Log.d("[speech recognition]", "onEndOfSpeech");
	}

	/**
	 * error is final so the Runnable can capture it; the recognizer's error code reaches
	 * ISpeech.Error unchanged.
	 */
	@Override
	public void onError(final int error) 
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {				
				if(ispeech != null) ispeech.Error(error);						
				if(isDebug)	showToastMessage("[speech recognition]: onError");
			}
		});					
		Log.d("[speech recognition]", "onError");
	}

	@Override
	public void onResults(Bundle results)
	{		
		// A bundle without recognition results gives null data, which is skipped like an empty list.
		final ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);	
		if(data != null && !data.isEmpty()) 
		{
			// Joins all results in order with commas and no spaces, e.g. ["turn left", "turn
			// lift"] gives "turn left,turn lift"; the toast and log show only the first entry.
			activity.runOnUiThread(new Runnable() { 
				public void run() {					
					int len=data.size();
					String words="";
					for(int i=0;i<len;i++){					
						if(i==0){
							words += data.get(i);
						}else{
							words += ","+data.get(i);
						}
					}
					if(ispeech != null) ispeech.Results(words);				
					if(isDebug)	showToastMessage("[speech recognition got text]: " + data.get(0));						
				}
			});	
			Log.d("[speech recognition]", "onResults:" + data.get(0));	
		}	
	}

	/**
	 * Partial results are logged only and never passed to ISpeech.
	 */
	@Override
	public void onPartialResults(Bundle partialResults) 
	{		
		if(isDebug)	showToastMessage("[speech recognition]: onPartialResults");
		Log.d("[speech recognition]", "onPartialResults");	
	}

	@Override
	public void onEvent(int eventType, Bundle params) 
	{
		if(isDebug)	showToastMessage("[speech recognition]: onEvent");
		Log.d("[speech recognition]", "onEvent");
	}
	
	/**
	 * The callbacks that relay to ISpeech call this from inside their runOnUiThread tasks.
	 */
	void showToastMessage(String message) 
	{
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}	
}
