package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for the custom camera: orientation, bitmap rotation and saving photos.
 */
public class CameraHelper {

	private static final String TAG = "CameraHelper";

	/**
	 * Angle that turns the camera's image upright for the activity's current display rotation.
	 * The front camera is mirrored, so its angle is compensated.
	 *
	 * @param activity activity whose display rotation is used
	 * @param cameraId id of the camera as used by Camera.open(int)
	 * @return clockwise angle in degrees: 0, 90, 180 or 270
	 */
	public static int getRoatationAngle(Activity activity, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front camera at 270 with the display at 0 gives 270, mirrored to 90; with
			// the display at 90 it gives 0.
			int result = (info.orientation + degrees) % 360;
			return (360 - result) % 360;
		}
		// Adding 360 keeps the result non-negative: a back camera at 90 with the display at 270
		// gives 180; with the display at 90 it gives 0.
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * @return a new bitmap turned clockwise by the given degrees
	 */
	public static Bitmap rotate(Bitmap bitmap, int degree) {
		Matrix mtx = new Matrix();
		mtx.postRotate(degree);
		// With 0 degrees and an immutable source, createBitmap may return the source itself rather
		// than a copy.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
	}

	/**
	 * Makes the folder under external storage if needed and names a file in it that does not
	 * exist yet: fileName_yyyyMMdd_HHmmss.jpg, with _1, _2... added for shots in the same second.
	 * The file itself is not created.
	 */
	public static File getOutputMediaFile(String folderName, String fileName) {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), folderName);
		// The failure is only logged; the returned file then lies in a missing folder, and
		// saveToFile returns false for it.
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			Log.d(TAG, "failed to create directory " + mediaStorageDir);
		}
		// Locale.US keeps the stamp in ASCII digits whatever the device locale.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(mediaStorageDir, fileName + "_" + timeStamp + ".jpg");
		// Example: with photo_<stamp>.jpg taken, the next shot in that second gets
		// photo_<stamp>_1.jpg.
		for (int i = 1; file.exists(); i++) {
			file = new File(mediaStorageDir, fileName + "_" + timeStamp + "_" + i + ".jpg");
		}
		return file;
	}

	/**
	 * Writes the bytes to the file, replacing its content.
	 *
	 * @return true when the file was written
	 */
	public static boolean saveToFile(byte[] bytes, File file) {
		FileOutputStream fos = null;
		try {
			// Opening truncates an existing file; a failed write can leave it partly written.
			fos = new FileOutputStream(file);
			fos.write(bytes);
			return true;
		} catch (IOException e) {
			Log.d(TAG, "saveToFile failed " + e.toString());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.d(TAG, "close failed " + e.toString());
				}
			}
		}
	}
}
