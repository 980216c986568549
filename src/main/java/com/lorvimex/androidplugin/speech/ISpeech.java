package com.lorvimex.androidplugin.speech;

/**
 * Receives speech recognition events from SpeechController.
 */
public interface ISpeech {

	/**
	    * Called when the recognizer is ready for the user to start speaking.
	    *
	    * @param message event name
	    */
	   void ReadyForSpeech(String message);
	   
	   /**
	    * Called when the user has started to speak.
	    *
	    * @param message event name
	    */
	   void BeginningOfSpeech(String message);
	   
	   
	   /**
	    * Called after the user stops speaking.
	    *
	    * @param message event name
	    */
	   void EndOfSpeech(String message);
	   
	   
	   /**
	    * Called when a recognition error occurred.
	    *
	    * @param error recognizer error code
	    */
	   void Error(int error);
	   
	   /**
	    * Called with the recognition results.
	    *
	    * @param message comma-separated recognized texts
	    */
	   void Results( String message);
}
