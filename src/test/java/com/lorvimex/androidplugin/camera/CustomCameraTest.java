/*
 * Robolectric tests cover CustomCameraController and CustomCameraActivity. The controller is a
 * fragment that asks for permissions and launches the activity. The activity opens a camera in a
 * CameraPreview, saves a file each time the capture button is pressed, and returns the file paths
 * in the "paths" extra. setUp attaches the controller to a host activity with a callback that
 * records every outcome in calls, and registers a back camera as id 0 and a front camera as id 1.
 * shoot builds the activity from an intent and presses capture a given number of times. Two nested
 * shadows change the camera's behavior: SlowCamera holds back the JPEG callback until the test
 * delivers it, and NoBackCamera makes open return null.
 */
package com.lorvimex.androidplugin.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.View;
import com.lorvimex.androidplugin.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomCameraTest {
	/**
	 * The order must match the request exactly, because it is compared with assertArrayEquals.
	 */
	static final String[] PERMS = {"android.permission.CAMERA", "android.permission.FLASHLIGHT",
			"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
	Activity host;
	CustomCameraController ctrl;
	List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		ctrl = new CustomCameraController();
		// commitNow attaches the fragment synchronously, so OpenCamera can be called straight
		// away.
		host.getFragmentManager().beginTransaction().add(ctrl, "cc").commitNow();
		ctrl.setCameraCallbackListener(new ICustomCameraCallback() {
			public void CaptureImageComplete(String paths) { calls.add(paths); }
			public void CaptureImageCancel() { calls.add("cancel"); }
			public void CaptureImageFail() { calls.add("fail"); }
		});
		addCamera(0, CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, CameraInfo.CAMERA_FACING_FRONT);
	}

	static void addCamera(int id, int facing) {
		CameraInfo info = new CameraInfo();
		info.facing = facing;
		// Registers the camera so the shadow Camera lists it with this facing under this id.
		ShadowCamera.addCameraInfo(id, info);
	}

	/**
	 * Builds the result a permission dialog would return, with one grant value for each entry in
	 * PERMS.
	 */
	static Intent permissionResult(int grant) {
		return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMS)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grant, grant, grant, grant});
	}

	static ActivityController<CustomCameraActivity> shoot(Intent intent, int shots) {
		ActivityController<CustomCameraActivity> ac = Robolectric.buildActivity(CustomCameraActivity.class, intent).setup();
		CameraPreview preview = ac.get().findViewById(R.id.camera_preview);
		// the legacy decoder makes 100x100 bitmaps; the portrait crop uses the picture size
		if (preview.camera != null) preview.camera.getParameters().setPictureSize(100, 100);
		// With the default shadow camera, each click is expected to save one file before the next
		// click.
		for (int i = 0; i < shots; i++) ac.get().findViewById(R.id.captureButton).performClick();
		// The controller is returned so tests can pause, resume or recreate the activity.
		return ac;
	}

	static File file(String path) {
		// Every path after the first begins with a comma, which is stripped here; the file must
		// also exist and be non-empty.
		File f = new File(path.replaceFirst("^,", ""));
		assertTrue(f.length() > 0);
		return f;
	}

	@Test
	public void openCameraAsksPermissionThenStartsCameraActivity() {
		ShadowActivity sh = shadowOf(host);
		// Without granted permissions, OpenCamera is expected to request them, and Robolectric
		// records that request as an activity started for result.
		ctrl.OpenCamera();
		Intent ask = sh.getNextStartedActivityForResult().intent;
		assertArrayEquals(PERMS, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
		sh.receiveResult(ask, Activity.RESULT_OK, permissionResult(PackageManager.PERMISSION_GRANTED));
		assertEquals("Camera Permission has been granted. Preview can now be opened.", ShadowToast.getTextOfLatestToast());

		ctrl.folderName = "F";
		ctrl.imageFileName = "N";
		ctrl.useBackCamera = false;
		// With permissions granted, OpenCamera launches the camera activity with request code 100
		// and passes its three fields as extras.
		ctrl.OpenCamera();
		ShadowActivity.IntentForResult started = sh.getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		assertEquals(CustomCameraActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("F", started.intent.getStringExtra("folderName"));
		assertEquals("N", started.intent.getStringExtra("imageFileName"));
		assertFalse(started.intent.getBooleanExtra("useBackCamera", true));
	}

	@Test
	public void cameraActivitySavesEveryShotAndCloses() {
		Intent intent = new Intent().putExtra("folderName", "F").putExtra("imageFileName", "N");
		CustomCameraActivity a = shoot(intent, 2).get();
		ShadowActivity sa = shadowOf(a);
		// The result is set after the shots while the activity stays open; it only finishes when
		// close is pressed.
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		ArrayList<String> paths = sa.getResultIntent().getStringArrayListExtra("paths");
		assertEquals(2, paths.size());
		// Because the second path begins with a comma, joining the paths gives a comma-separated
		// list for the callback.
		assertTrue(paths.get(1).startsWith(","));
		File first = file(paths.get(0)), second = file(paths.get(1));
		assertNotEquals(first, second);
		assertEquals("F", first.getParentFile().getName());
		assertTrue(second.getName().startsWith("N_"));
		CameraPreview preview = a.findViewById(R.id.camera_preview);
		// The preview must be running again after the shots.
		assertTrue(shadowOf(preview.camera).isPreviewing());
		a.findViewById(R.id.closeButton).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void resultsReachTheCallback() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
		ShadowActivity sh = shadowOf(host);
		ctrl.OpenCamera();
		// Permissions were granted first, so the camera activity starts directly and no permission
		// request comes first.
		Intent started = sh.getNextStartedActivity();
		ShadowActivity sa = shadowOf(shoot(started, 2).get());
		// Feeds the camera activity's result back to the host, as the system would when that
		// activity finishes.
		sh.receiveResult(started, sa.getResultCode(), sa.getResultIntent());
		ArrayList<String> paths = sa.getResultIntent().getStringArrayListExtra("paths");
		assertEquals(paths.get(0) + paths.get(1), calls.get(0));
		// Two paths joined as "a" + ",b" split into exactly two parts.
		assertEquals(2, calls.get(0).split(",").length);

		// A cancel maps to CaptureImageCancel, while RESULT_FIRST_USER and an OK result with no
		// data both map to CaptureImageFail.
		sh.receiveResult(started, Activity.RESULT_CANCELED, null);
		sh.receiveResult(started, Activity.RESULT_FIRST_USER, new Intent());
		sh.receiveResult(started, Activity.RESULT_OK, null);
		assertEquals(List.of("cancel", "fail", "fail"), calls.subList(1, 4));

		// A denial for any request code is expected to show the not-granted toast.
		ctrl.onRequestPermissionsResult(7, PERMS, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Permissions were not granted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraChoiceFallbackDefaultsAndRecreation() {
		// useBackCamera true opens id 0, the back camera; false opens id 1, the front camera.
		shoot(new Intent().putExtra("useBackCamera", true), 0);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		shoot(new Intent().putExtra("useBackCamera", false), 0);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// With only front cameras registered and no extra given, the activity is expected to fall
		// back to camera 0.
		ShadowCamera.clearCameraInfo();
		addCamera(0, CameraInfo.CAMERA_FACING_FRONT);
		addCamera(1, CameraInfo.CAMERA_FACING_FRONT);
		ActivityController<CustomCameraActivity> ac = shoot(new Intent(), 1);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		File f = file(shadowOf(ac.get()).getResultIntent().getStringArrayListExtra("paths").get(0));
		// Without folder or name extras, files go to the AUP_Images folder with an AUP_ prefix.
		assertEquals("AUP_Images", f.getParentFile().getName());
		assertTrue(f.getName().startsWith("AUP_"));

		// After recreation, closing must still return the path saved before it, so the list of
		// paths outlives the activity instance.
		ac.recreate();
		ac.get().findViewById(R.id.closeButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(ac.get()).getResultCode());
		assertEquals(List.of(f.getPath()), shadowOf(ac.get()).getResultIntent().getStringArrayListExtra("paths"));
	}

	/**
	 * Replaces takePicture so it stores the JPEG callback and does not call it; the picture
	 * arrives only when the test calls it.
	 */
	@Implements(Camera.class)
	public static class SlowCamera extends ShadowCamera {
		/**
		 * Static so the test can reach it; it always holds the callback from the latest
		 * takePicture.
		 */
		static Camera.PictureCallback jpeg;

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback j) {
			jpeg = j;
		}
	}

	@Test
	@Config(shadows = SlowCamera.class)
	public void captureButtonWaitsForThePictureOrAResume() {
		ActivityController<CustomCameraActivity> ac = shoot(new Intent(), 1);
		View button = ac.get().findViewById(R.id.captureButton);
		// A capture whose picture has not arrived leaves the button disabled.
		assertFalse(button.isEnabled());
		// Pausing and resuming is expected to enable the button again, even though the first
		// picture never arrived.
		ac.pause().resume();
		assertTrue(button.isEnabled());
		button.performClick();
		// Delivers an empty JPEG for the second click, which must re-enable the button and record
		// exactly one path.
		SlowCamera.jpeg.onPictureTaken(new byte[0], ((CameraPreview) ac.get().findViewById(R.id.camera_preview)).camera);
		assertTrue(button.isEnabled());
		assertEquals(1, shadowOf(ac.get()).getResultIntent().getStringArrayListExtra("paths").size());
	}

	/**
	 * Makes Camera.open() with no arguments return null.
	 */
	@Implements(Camera.class)
	public static class NoBackCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			return null;
		}
	}

	@Test
	@Config(shadows = NoBackCamera.class)
	public void noCameraCancels() {
		// Without any camera info, opening a camera is expected to give no camera at all.
		ShadowCamera.clearCameraInfo();
		ActivityController<CustomCameraActivity> ac = shoot(new Intent(), 1);
		ac.get().findViewById(R.id.closeButton).performClick();
		// The preview holds no camera, and closing finishes the activity with RESULT_CANCELED.
		assertNull(((CameraPreview) ac.get().findViewById(R.id.camera_preview)).camera);
		assertTrue(ac.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ac.get()).getResultCode());
	}
}
