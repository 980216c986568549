package com.lorvimex.androidplugin.deviceinfo;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Headless fragment that reads device identifiers for the host activity. It must be attached,
 * since every getter reads from getActivity().
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfoController extends Fragment
{
	public static final String TAG = "DeviceInfoController";

	private TelephonyManager getTelephonyManager() {
		// getActivity() is null before the fragment is attached and after it is detached, so every
		// getter here throws then.
		return (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * IMEI or MEID of the phone; needs READ_PHONE_STATE.
	 */
	public String getTelephonyDeviceId() {
		return getTelephonyManager().getDeviceId();
	}

	/**
	 * Serial number of the SIM; needs READ_PHONE_STATE.
	 */
	public String getTelephonySimSerialNumber() {
		return getTelephonyManager().getSimSerialNumber();
	}

	/**
	 * Asks Google Play services for the advertising id. The call blocks, so it must run off the
	 * UI thread (MainActivity's Task). Returns null when Play services cannot answer.
	 */
	public String getAdvertisingId() {
		AdvertisingIdClient.Info adInfo;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity().getApplicationContext());
		} catch (IOException | GooglePlayServicesNotAvailableException
				| GooglePlayServicesRepairableException e) {
			Log.e(TAG, "getAdvertisingId failed: " + e);
			// Callers get null both when Play services is missing and on an I/O failure, and
			// cannot tell the two apart.
			return null;
		}
		Log.d(TAG, "getAdvertisingId " + adInfo.getId()
				+ " limit ad tracking " + adInfo.isLimitAdTrackingEnabled());
		// Only the id is returned; the limit-ad-tracking flag is logged but not passed on.
		return adInfo.getId();
	}
}
