/*
 * Shows a live camera preview and saves each captured photo as a JPEG under a folder and file name
 * taken from intent extras, using the front or back camera as the extras select. onCreate reads
 * the extras, sets the screen mode, opens a camera and binds it to a CameraPreview view looked up
 * by resource name, then wires the capture and close buttons. A capture runs through takePicture
 * into jpegCallback, which decodes, rotates or scales, recompresses and writes the image, adds its
 * path to paths and republishes that list as the activity result. Lifecycle callbacks release the
 * camera on pause, stop and destroy and reopen it on resume, and paths survives recreation through
 * the saved instance state.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorvimex.androidplugin.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class CustomCameraActivity extends Activity{

	private final String TAG = "CustomCameraActivity";
	/**
	 * Absolute paths of saved photos in capture order; every entry after the first starts with a
	 * comma, so plain concatenation gives "/a.jpg,/b.jpg" from "/a.jpg" and ",/b.jpg".
	 */
	private ArrayList<String> paths = new ArrayList<>();
	/**
	 * Defaults used only when onCreate finds no non-null "folderName" or "imageFileName" extra.
	 */
	private String folderName= "AUP_Images";
	private String imageFileName = "AUP";
	private Camera camera;
	private CameraPreview cameraPreview;
	private Button buttonClick, buttonClose;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public int  currentApiVersion;
	/**
	 * Static reference set in onCreate; jpegCallback passes it to CameraHelper.getRoatationAngle
	 * for front-camera landscape shots.
	 */
	private static Activity activity;
	private Utils utils;

	/**
	 * Read in getCameraInstance to pick the facing, passed to the preview, and used in
	 * jpegCallback to pick the rotation branch.
	 */
	private boolean useBackCamera = true;

	static final String IMAGE_PATHS = "imagePaths";
	
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {                  
        public void onShutter() {                
            Log.d("CameraFragmentActivity", "shutterCallback");
        }
    };
    
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d("CameraFragmentActivity", "rawCallback");
        }
    };
    
    /**
     * Runs after takePicture with the JPEG bytes; the preview is stopped at this point, so this
     * callback restarts it and enables the capture button again.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        	Bitmap bm = null;  
        	if (data != null) {  
        		int screenWidth = getResources().getDisplayMetrics().widthPixels;  
		        Log.d("CameraFragmentActivity", "screenWidth "+screenWidth);
		        int screenHeight = getResources().getDisplayMetrics().heightPixels;  
		        Log.d("CameraFragmentActivity", "screenHeight "+screenHeight);
		        
        		// decodeByteArray returns null for bytes it cannot decode, and a null bitmap skips
        		// every later step, including saving and the result update.
        		bm = BitmapFactory.decodeByteArray(data, 0, (data != null) ? data.length : 0);  
        		
        		// Front camera: portrait frames turn 270 degrees, while landscape frames take the
        		// helper's angle plus 180, e.g. 90 becomes 270.
        		if(bm != null && !useBackCamera){
	        		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						Matrix mtx = new Matrix();
						mtx.postRotate(270);
						// Copies the region given by the camera's picture size with the rotation
						// matrix applied, so the width and height of the result are swapped.
						bm = Bitmap.createBitmap(bm, 0, 0,camera.getParameters().getPictureSize().width,camera.getParameters().getPictureSize().height, mtx, true);
					}else{//Rotate for landscape photos
						int angleToRotate =  CameraHelper.getRoatationAngle(activity, 1);
						angleToRotate += 180;
						bm = CameraHelper.rotate(bm, angleToRotate);
					}
        		}else if(bm != null){
					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						Matrix mtx = new Matrix();
						mtx.postRotate(90);
						bm = Bitmap.createBitmap(bm, 0, 0,camera.getParameters().getPictureSize().width,camera.getParameters().getPictureSize().height, mtx, true); 
					}else{
						bm = Bitmap.createScaledBitmap(bm, screenWidth, screenHeight, true);
					}
				}
			}
        	
        	if(bm != null){
		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        // Recompresses at the highest JPEG quality, so the saved file comes from the
		        // rotated or scaled bitmap and not from the raw camera bytes.
		        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		        byte[] byteArray = stream.toByteArray();
	            
	            Log.d("CameraFragmentActivity", "Picture taken");
	            String path = savePictureToFileSystem(byteArray);
				
				// Only the first path is stored without a comma prefix; see the paths field.
				if(paths.size() == 0){
	            	paths.add(path);
	            }else{
	            	paths.add("," + path);
	            }
				
	        	// The result is refreshed after every photo, so finishing at any point returns
	        	// every path saved so far.
	        	getIntent().putStringArrayListExtra("paths", paths);
	        	setResult(RESULT_OK, getIntent());
	        	cameraPreview.stopPreview();
				cameraPreview.startPreview();
				buttonClick.setEnabled(true);
        	}
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Stored before any capture can start, because jpegCallback reads activity.
        activity = this;
        utils = new Utils(this);
        currentApiVersion = Build.VERSION.SDK_INT;
        
        Intent intent = getIntent();
		if(intent != null) {
			if(intent.hasExtra("folderName")) {
				String setFolderName = intent.getStringExtra("folderName");
				if(setFolderName != null) {
					folderName = setFolderName;
				}
			}
			if(intent.hasExtra("imageFileName")) {
				String setimageFileName = intent.getStringExtra("imageFileName");
				if(setimageFileName != null) {
					imageFileName = setimageFileName;
				}
			}
			if(intent.hasExtra("useBackCamera")) {
				useBackCamera = intent.getBooleanExtra("useBackCamera", true);
			}
		}
        
        Resources res = getResources();
        // Resources are looked up by name at runtime, so the host package must define a
        // "cameralayout" layout and the ids used below.
        int cameralayout = res.getIdentifier("cameralayout", "layout", getPackageName());
       
        // Below Android 4.4 use plain full screen mode
		if(currentApiVersion < Build.VERSION_CODES.KITKAT)
		{
			utils.fullScreenMode();
		}
		
		setContentView(cameralayout);
		
		// This work for Android 4.4+ version
	    // change UI visibility of the app into an immersive mode   
        if(currentApiVersion >= Build.VERSION_CODES.KITKAT)
		{
			utils.immerseMode(200);
		}
		
		// The camera must open before buttons are wired; if no camera opens, cameraPreview stays
		// null and the capture button only logs.
		getCamera();
		
		int buttonClickRes = res.getIdentifier("captureButton", "id", getPackageName());
	    buttonClick = (Button) findViewById(buttonClickRes);
	    if(buttonClick != null)
	    {
	    	// to trigger the taking photo
		    buttonClick.setOnClickListener(new View.OnClickListener() {
		 
		        @Override
		        public void onClick(View v) {
		        	// get an image from the camera
		        	if(cameraPreview!=null){
		        		 // takePicture stops the preview. jpegCallback restarts it after saving and enables
		        		 // the button again, as a second takePicture during a capture throws.
		        		 v.setEnabled(false);
		        		 cameraPreview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);
		        	}else{
		        		Log.d("CameraFragmentActivity", "cameraPreview is null");
		        	}
		            
		        }
		    });
	    }else{
        	Log.d("CameraFragmentActivity", "buttonClick is null");
        }
	    
	    int buttonCloseRes = res.getIdentifier("closeButton", "id", getPackageName());
	    buttonClose = (Button) findViewById(buttonCloseRes);
	    if(buttonClose != null)
	    {
	    	buttonClose.setOnClickListener(new View.OnClickListener() {
			  	 
				@Override
				public void onClick(View v) {
					finish();			
				}
			});
	    }else{
        	Log.d("CameraFragmentActivity", "buttonClose is null");
        }
		
    }

    public boolean cameraAvailable(Camera camera)
    {
    	return camera != null;
    }
    
    /**
     * From Gingerbread on, scans every camera and opens the first one whose facing matches
     * useBackCamera, logging an open failure and moving on to the next index; otherwise, or when
     * nothing opened, it falls back to the default camera. It returns null if that fails too.
     */
    public Camera getCameraInstance() {
    	Camera c = null;
    	
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			    Camera.getCameraInfo(i, info);
			    if(!useBackCamera){
			    	if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					    try {
							c = Camera.open(i);
							Log.d("CameraFragmentActivity", "getCamera CAMERA_FACING_FRONT and "+ "open");
							break;
						} catch (Exception e) {
							// Camera is not available (in use or does not exist)
							Log.d("CustomCameraActivity", "getCamera CAMERA_FACING_FRONT failed" + e.toString());
						}
					}
			    }else{
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					    try {
							c = Camera.open(i);
							Log.d("CameraFragmentActivity", "getCamera CAMERA_FACING_BACK and "+ "open");
							break;
						} catch (Exception e) {
							// Camera is not available (in use or does not exist)
							Log.d("CustomCameraActivity", "CameraFragmentActivity, getCamera CAMERA_FACING_BACK failed" + e.toString());
						}
					}
				}
			}
    	}
    	// Camera.open() with no index opens the first back-facing camera, so a front-camera
    	// request can end here with a back camera.
    	if(c == null) {
			try {
				c = Camera.open();
				Log.d("CameraFragmentActivity", "getCamera "+ "and open");
			}catch (Exception e) {
				// Camera is not available (in use or does not exist)
				Log.d("CustomCameraActivity", "CameraFragmentActivity, getCamera failed" + e.toString());
			}
		}
    	return c;
    }
    
    /**
     * Requires a CameraPreview view with id "camera_preview" in the layout; it gets the camera,
     * this activity and the facing flag.
     */
    private void initCameraPreview() {
    	Log.d("CameraFragmentActivity", "init camera");
    	Resources res = getResources();
    	int cameraPreviewFrame = res.getIdentifier("camera_preview", "id", getPackageName());
		cameraPreview = (CameraPreview) findViewById(cameraPreviewFrame);
		cameraPreview.init(camera, this, useBackCamera);
    }
    
    private String savePictureToFileSystem(byte[] data) {
		// CameraHelper chooses the file from the folder and base name; the returned absolute path
		// is what goes into paths.
		File file = CameraHelper.getOutputMediaFile(folderName, imageFileName);
		CameraHelper.saveToFile(data, file);
		return file.getAbsolutePath();
	}
    
    private void getCamera() {
		camera = getCameraInstance();
		if(cameraAvailable(camera)) {
			initCameraPreview();
		}else {
			Log.d("CameraFragmentActivity", "camera is in used");
		}
	}
    
    /**
     * Nulls the field after release so resumeCamera knows it must open a camera again.
     */
    private void releaseCamera() { 
		if (camera != null){
			camera.release();        // release the camera for other applications
			camera = null;
		}
	}
    
	private void pauseCamera() {
		if(cameraPreview != null) {
			cameraPreview.pause();
		}
	}
	
	/**
	 * Reopens the camera only if it was released, then resumes the preview.
	 */
	private void resumeCamera() {
		if(camera == null) {
			getCamera();	
		}
		
		if(cameraPreview != null) {
			cameraPreview.resume();
		}	
		// A capture cut off by a pause never calls back, so the button is enabled again here.
		if(buttonClick != null) {
			buttonClick.setEnabled(true);
		}
	}
	
	private void showToast(String message) {
		Toast.makeText(CustomCameraActivity.this, "[CameraFragmentActivity] " + message, Toast.LENGTH_SHORT).show();
	}
    
    @Override
	public void onPause() {
		super.onPause();
		// The preview is paused before the camera it uses is released.
		pauseCamera();
		releaseCamera();
	}
    
    @Override
	public void onResume() {
		super.onResume();
		resumeCamera();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		pauseCamera();
		releaseCamera();
	}
	
	/**
	 * Releases and reopens the camera and preview completely, so they restart under the new
	 * configuration.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		pauseCamera();
		releaseCamera();
		resumeCamera();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		pauseCamera();
		releaseCamera();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the captured image paths
		super.onSaveInstanceState(savedInstanceState);
		// Keeps the captured paths so onRestoreInstanceState can rebuild the list and the result
		// after recreation.
		savedInstanceState.putStringArrayList(IMAGE_PATHS, paths);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if(savedInstanceState != null) {
			paths = savedInstanceState.getStringArrayList(IMAGE_PATHS);
			// The result code is not kept across a recreation, so set it again for the restored photos.
			if(paths.size() > 0) {
				getIntent().putStringArrayListExtra("paths", paths);
				setResult(RESULT_OK, getIntent());
			}
		}
	}

}
