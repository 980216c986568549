package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView (camera_preview in cameralayout) that shows the live picture of the camera handed
 * in through init. The owning activity opens and releases the camera; this view only starts and
 * stops the preview on it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreview";
	/**
	 * The camera shown, or null after pause until the next init.
	 */
	public Camera camera;
	private Activity activity;
	private boolean useBackCamera = true;
	private SurfaceHolder holder;

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Hands in a freshly opened camera and turns its preview to match the display.
	 *
	 * @param useBackCamera which side the camera faces, to look up its orientation
	 */
	public void init(Camera camera, Activity activity, boolean useBackCamera) {
		this.camera = camera;
		this.activity = activity;
		this.useBackCamera = useBackCamera;
		// The callback is added once, so init after each resume does not register it again and
		// restart the preview twice per surface event.
		if (holder == null) {
			holder = getHolder();
			holder.addCallback(this);
		}
		// The id is -1 when the device has no camera; the display orientation is then left as it
		// is.
		int cameraId = getCameraId();
		if (cameraId >= 0) {
			camera.setDisplayOrientation(CameraHelper.getRoatationAngle(activity, cameraId));
		}
	}

	/**
	 * Id of the camera facing the chosen side (the first one, as CustomCameraActivity opens it),
	 * else of the first back camera that Camera.open() falls back to; -1 if there is none.
	 */
	private int getCameraId() {
		int facing = useBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		int cameraId = -1;
		int firstBackId = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The loop goes on after a match to find the first back camera as well.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (cameraId < 0 && info.facing == facing) {
				cameraId = i;
			}
			if (firstBackId < 0 && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				firstBackId = i;
			}
		}
		return cameraId >= 0 ? cameraId : firstBackId;
	}

	public void startPreview() {
		if (camera != null) {
			try {
				// Before the surface exists this can fail and is only logged; surfaceCreated
				// starts the preview again.
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				Log.d(TAG, "startPreview failed " + e.toString());
			}
		}
	}

	public void stopPreview() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				Log.d(TAG, "stopPreview failed " + e.toString());
			}
		}
	}

	/**
	 * Stops the preview and forgets the camera, which the activity releases next.
	 */
	public void pause() {
		stopPreview();
		// With camera null, the surface callbacks do nothing until init hands in a new camera, so
		// the released one is never touched.
		camera = null;
	}

	/**
	 * Starts the preview again once init has handed in a camera.
	 */
	public void resume() {
		startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null) {
			return;
		}
		// Restarted so the preview runs on the changed surface.
		stopPreview();
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}
}
