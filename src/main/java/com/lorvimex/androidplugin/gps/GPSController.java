package com.lorvimex.androidplugin.gps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Listens for location updates and logs each new position.
 */
public class GPSController implements LocationListener
{
	public static final String TAG = "GPSController";
	private Activity activity;
	private LocationManager locationManager;

	public GPSController(Activity activity)
	{
		this.activity = activity;
		locationManager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Starts location updates.
	 *
	 * @param useGPS      true for the GPS provider, false for the network provider
	 * @param minTime     minimum time between updates in milliseconds
	 * @param minDistance minimum distance between updates in meters
	 */
	@SuppressLint("MissingPermission")
	public void init(boolean useGPS, long minTime, float minDistance)
	{
		String provider = useGPS ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			// This object is the listener. Updates arrive on the calling thread's Looper, so init
			// must run on a thread that has one, such as the main thread.
			locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
		} catch (SecurityException e) {
			// location permission not granted
			Log.e(TAG, "init: no location permission " + e);
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Each position is only logged; it is not stored or passed to anyone.
		Log.d(TAG, "location " + location.getLatitude() + "," + location.getLongitude());
	}

	/**
	 * The status, enabled and disabled callbacks are required by LocationListener, and nothing is
	 * done with them.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
