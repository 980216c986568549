package com.lorvimex.androidplugin.camera;

import android.app.Fragment;

/**
 * Camera fragment that the host activity creates; it is not attached anywhere yet.
 */
public class CameraFragment extends Fragment {

	/**
	 * The public no-argument constructor lets the framework re-create the fragment.
	 */
	public CameraFragment() {
	}
}
