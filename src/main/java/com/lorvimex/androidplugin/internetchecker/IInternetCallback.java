package com.lorvimex.androidplugin.internetchecker;

/**
 * Receives network events from InternetChecker.
 */
public interface IInternetCallback {

	/**
	 * Called when the connectivity of the device changes, while the event is registered.
	 *
	 * @param isConnected true when a network connection is available
	 */
	void InternetStateChange(boolean isConnected);

	/**
	 * Called when a wifi scan has finished.
	 *
	 * @param message comma-separated "SSID_BSSID" entries of the networks found
	 */
	void ScanWifiComplete(String message);
}
