package com.lorvimex.androidplugin.camera;

import android.app.Fragment;

/**
 * Headless camera fragment that the host activity attaches under a fixed tag.
 */
public class CameraController extends Fragment {

	/**
	 * Name of the folder under external storage that photos are saved to.
	 */
	public String folderName;

	/**
	 * The public no-argument constructor lets the framework re-create the fragment.
	 */
	public CameraController() {
	}
}
