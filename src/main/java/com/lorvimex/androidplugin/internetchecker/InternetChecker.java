package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorvimex.androidplugin.utils.IFinishCheckInternet;

import java.util.List;

/**
 * Headless fragment that answers network questions for its activity and reports connectivity
 * changes and wifi scan results to an IInternetCallback.
 */
public class InternetChecker extends Fragment {
	public static final String TAG = "InternetChecker";
	private IInternetCallback iInternetCallback = null;
	/**
	 * Non-null exactly while the connectivity receiver is registered; registerEvent and
	 * unRegisterEvent use it as their guard.
	 */
	private BroadcastReceiver connectivityReceiver = null;

	public void setInternetCallbackListener(IInternetCallback iInternetCallback) {
		this.iInternetCallback = iInternetCallback;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// getActivity() is still set in onDestroy, so the receiver can be unregistered here and
		// does not outlive the fragment.
		unRegisterEvent();
	}

	/**
	 * Registers a receiver for connectivity changes; each change is reported to the callback until
	 * unRegisterEvent is called.
	 */
	public void registerEvent() {
		// A second registerEvent is ignored, so one unRegisterEvent always undoes it.
		if (connectivityReceiver != null) {
			return;
		}
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (iInternetCallback != null) {
					// The state is read again at delivery time rather than taken from the
					// broadcast's extras.
					iInternetCallback.InternetStateChange(isConnected());
				}
			}
		};
		getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unRegisterEvent() {
		if (connectivityReceiver != null) {
			getActivity().unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	/**
	 * Starts a wifi scan; the networks found are reported once to the callback.
	 */
	public void ScanWifi() {
		final Activity activity = getActivity();
		final WifiManager wifiManager = getWifiManager();
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver removes itself on the first result broadcast, so each ScanWifi
				// reports once. Calling ScanWifi again before that registers a second receiver,
				// and both report.
				activity.unregisterReceiver(this);
				List<ScanResult> results = wifiManager.getScanResults();
				// Entries are joined with "," and there is no separator before the first; an empty
				// result list gives "".
				String list = "";
				for (ScanResult result : results) {
					if (list.length() > 0) {
						list += ",";
					}
					list += result.SSID + "_" + result.BSSID;
				}
				Log.d(TAG, "ScanWifi: " + list);
				if (iInternetCallback != null) {
					iInternetCallback.ScanWifiComplete(list);
				}
			}
		}, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// The receiver is registered before the scan starts, so the result broadcast cannot arrive
		// unheard.
		wifiManager.startScan();
	}

	/**
	 * Returns whether any network is connected, and reports the answer to the host activity when it
	 * implements IFinishCheckInternet.
	 */
	public boolean checkInternet() {
		boolean val = isConnected();
		// The activity is told synchronously, before the value is returned.
		if (getActivity() instanceof IFinishCheckInternet) {
			((IFinishCheckInternet) getActivity()).checkInternetComplete(val);
		}
		return val;
	}

	public boolean isWifiConnected() {
		NetworkInfo info = getNetworkInfo();
		// Only the active network counts: with wifi and mobile both up, only the one the system
		// chose as default reports true.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isMobileConnected() {
		NetworkInfo info = getNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public boolean isWifiConnectionFast() {
		NetworkInfo info = getNetworkInfo();
		// isWifiConnected is evaluated first, so info is non-null by the time its type is read.
		return isWifiConnected() && isConnectionFast(info.getType(), info.getSubtype());
	}

	public boolean isMobileConnectionFast() {
		NetworkInfo info = getNetworkInfo();
		return isMobileConnected() && isConnectionFast(info.getType(), info.getSubtype());
	}

	/**
	 * Returns the wifi address in dotted form, e.g. "192.168.1.5"; "0.0.0.0" without one.
	 */
	public String getWifiIP() {
		// For example, 0x0501A8C0 gives 192.168.1.5. The & 0xff masks keep the top byte in 0..255
		// despite the signed shift.
		int ip = getWifiInfo().getIpAddress();
		// WifiInfo holds the address with its first byte lowest.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public String getWifiSSID() {
		// The SSID comes back in double quotes when it decodes as UTF-8, unlike result.SSID in
		// ScanWifi.
		return getWifiInfo().getSSID();
	}

	public String getWifiBSSID() {
		return getWifiInfo().getBSSID();
	}

	/**
	 * Returns the link speed, e.g. "54 Mbps".
	 */
	public String getWifiSpeed() {
		return getWifiInfo().getLinkSpeed() + " " + WifiInfo.LINK_SPEED_UNITS;
	}

	public String getWifiRssi() {
		// RSSI in dBm, e.g. "-55"; values closer to zero are stronger.
		return String.valueOf(getWifiInfo().getRssi());
	}

	private boolean isConnected() {
		NetworkInfo info = getNetworkInfo();
		return info != null && info.isConnected();
	}

	private NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		return cm.getActiveNetworkInfo();
	}

	private WifiManager getWifiManager() {
		// Taken from the application context so the manager does not hold on to the activity.
		return (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private WifiInfo getWifiInfo() {
		return getWifiManager().getConnectionInfo();
	}

	/**
	 * Wifi counts as fast; mobile counts as fast from 3G (UMTS, EVDO, HSPA) upwards, while GPRS,
	 * EDGE, CDMA, 1xRTT, iDEN and unknown subtypes are slow.
	 */
	private static boolean isConnectionFast(int type, int subType) {
		if (type == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			switch (subType) {
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_LTE:
				case TelephonyManager.NETWORK_TYPE_NR:
					return true;
				default:
					return false;
			}
		}
		// Any other type, such as ethernet, counts as slow.
		return false;
	}
}
