package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;
import android.util.Log;

import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;
import com.lorvimex.androidplugin.utils.Utils;

/**
 * Manual harness that attaches DeviceInfoController as a headless fragment and logs its values.
 */
public class DeviceInfoTest{
	public static final String TAG = "DeviceInfoTest";
	private DeviceInfoController deviceInfoController;
	private Activity activity;
	public DeviceInfoTest(Activity activity) {
		this.activity = activity;
		FragmentManager fm = this.activity.getFragmentManager();
		deviceInfoController = new DeviceInfoController();
	    // commit is asynchronous, so the fragment may not be attached yet when the getters are
	    // called right after construction. After a recreation the restored fragment is used.
	    deviceInfoController = Utils.addFragment(fm, deviceInfoController, "deviceInfoController");
	}
	
	public void getTelephonyDeviceId(){
		Log.d(TAG, " telephony device id "+deviceInfoController.getTelephonyDeviceId());
	}
	public void getTelephonySimSerialNumber(){
		deviceInfoController.getTelephonySimSerialNumber();
		Log.d(TAG, " telephony sim serial number "+deviceInfoController.getTelephonySimSerialNumber());
	}
}
