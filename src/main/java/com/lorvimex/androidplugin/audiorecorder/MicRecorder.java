package com.lorvimex.androidplugin.audiorecorder;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to a 3GP file under external storage.
 */
public class MicRecorder
{
	private static final String TAG = "MicRecorder";
	private Activity activity;
	private MediaRecorder mediaRecorder;
	private boolean isRecording = false;

	public MicRecorder(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Prepares a recorder writing to external storage/folderName/fileName.3gp; folderName is
	 * relative to external storage and ends with "/". With isStartRecording the recording starts
	 * at once, otherwise the recorder is only prepared.
	 */
	public void initAudioRecorder(String folderName, String fileName, boolean isStartRecording)
	{
		File folder = new File(Environment.getExternalStorageDirectory(), folderName);
		if (!folder.exists()) {
			// The result of mkdirs is not checked; if it fails, prepare cannot open the file and
			// the IOException is logged.
			folder.mkdirs();
		}
		String outputPath = new File(folder, fileName + ".3gp").getAbsolutePath();

		mediaRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, then format, then encoder and output file, then
		// prepare; another order throws IllegalStateException.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(outputPath);
		try {
			mediaRecorder.prepare();
			if (isStartRecording) {
				mediaRecorder.start();
				// Set only once start has succeeded, so releaseAudio calls stop only on a started
				// recorder; stop on an unstarted one throws.
				isRecording = true;
			}
			Log.d(TAG, "initAudioRecorder " + outputPath);
		} catch (IOException e) {
			// The recorder stays assigned after a failed prepare, and releaseAudio still releases
			// it.
			Log.e(TAG, "prepare failed " + outputPath, e);
		}
	}

	/**
	 * Stops a running recording, so its file is complete, and releases the recorder.
	 */
	public void releaseAudio()
	{
		if (mediaRecorder != null) {
			if (isRecording) {
				mediaRecorder.stop();
				isRecording = false;
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
}
