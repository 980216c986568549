package com.lorvimex.androidplugin.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CustomCameraController extends Fragment {
	public String folderName;
	public String imageFileName;
	public boolean useBackCamera = true;
	public static final String TAG = "CustomCameraController";
	private ICustomCameraCallback iCustomCameraCallback;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	
	// Request code for camera permissions.
    private static final int REQUEST_CAMERA = 7;
    
    /**
     * Cached by getActivityInstance, which sets it only while it is still null.
     */
    private Activity activity = null;

	 // Permissions required by the custom camera
    private static String[] PERMISSIONS_CAMERA = {
            android.Manifest.permission.CAMERA, android.Manifest.permission.FLASHLIGHT, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
	
	public CustomCameraController() {
	}
	
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivityInstance();
    }
    
    private void getActivityInstance() {
        if(activity == null) {
            activity = getActivity();
        }
    }
    
    public void setCameraCallbackListener(ICustomCameraCallback iCustomCameraCallback) {
	    this.iCustomCameraCallback = iCustomCameraCallback;
	}
	
	/**
	 * If permissions are missing, this only requests them. The caller has to call OpenCamera again
	 * after they are granted, because the permission callback does not open the camera.
	 */
	public void OpenCamera() {
		// Open the Custom Camera only when the user attempts to record an image
        if (PermissionController.hasSelfPermission(getActivity(), PERMISSIONS_CAMERA)) {
			getActivityInstance();
			if(activity != null) {
			    Intent intent = new Intent(activity, CustomCameraActivity.class);
			    intent.putExtra("folderName", folderName);
			    intent.putExtra("imageFileName", imageFileName);
			    intent.putExtra("useBackCamera", useBackCamera);
			    // Started from the fragment so the result comes back to this fragment's
			    // onActivityResult with request code 100.
			    startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			}
        } else {
            // Camera permission has not been granted yet. Request it directly.
            // Display a toast for user to accept the desired permission.
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                // This toast will display if after the first permission has been requested but the user has not taken action such that the system permission window continues to be displayed
                Log.i(TAG, "Displaying camera permission rationale to provide additional context.");
                Toast.makeText(getActivity(), "Camera permission is needed to show the camera preview.", Toast.LENGTH_SHORT).show();
            }
            // Request the permission. The response will be received in onRequestPermissionsResult().
            requestPermissions(PERMISSIONS_CAMERA, REQUEST_CAMERA);
        }
		
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");

		getActivityInstance();
		
		if(requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) 
        {
            try
			{
				// Closing with the close button before any capture gives RESULT_CANCELED, because
				// the activity only sets RESULT_OK after a photo is saved.
				if (resultCode == Activity.RESULT_OK) 
				{
					// The paths already hold their comma separators, so joining them gives
					// "a,b,c". If data is null, the exception below turns this into
					// CaptureImageFail.
					ArrayList<String> paths = data.getStringArrayListExtra("paths");
					String pathCollection = "";
					
					Log.d(TAG, "RESULT_OK");
					
					for(String path : paths) {
						pathCollection += path;
						Log.d(TAG, "check path " + path);
					}
					
					// Send the callback
					if(iCustomCameraCallback != null) {
						iCustomCameraCallback.CaptureImageComplete(pathCollection);
					}
				}
				else if (resultCode == Activity.RESULT_CANCELED) 
				{
					Log.d(TAG, "RESULT_CANCELED");
					
					if(iCustomCameraCallback != null) {
						iCustomCameraCallback.CaptureImageCancel();
					}
				} 
				else 
				{
					Log.d(TAG, "failed");
					
					if(iCustomCameraCallback != null) {
						iCustomCameraCallback.CaptureImageFail();
					}
				}
			}
			catch(Exception ex)
			{
				if(iCustomCameraCallback != null) {
					iCustomCameraCallback.CaptureImageFail();
				}
			}	
        }
	};
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            Log.i(TAG, "Received response for Camera permission request.");
            // Check if the camera permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");
                Toast.makeText(getActivity(), "Camera Permission has been granted. Preview can now be opened.", Toast.LENGTH_SHORT).show();
            } else {
                Log.i(TAG, "CAMERA permission was NOT granted.");
                Toast.makeText(getActivity(), "Permissions were not granted.", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
