package com.lorvimex.androidplugin.camera;

/**
 * Receives the outcome of a CustomCameraActivity session started by CustomCameraController.
 */
public interface ICustomCameraCallback {

	/**
	 * Called when at least one photo was saved.
	 *
	 * @param paths comma-separated absolute paths of the saved JPEG files
	 */
	void CaptureImageComplete(String paths);

	/**
	 * Called when the camera screen was closed without taking a photo.
	 */
	void CaptureImageCancel();

	/**
	 * Called when the camera screen returned another result code or no paths.
	 */
	void CaptureImageFail();
}
