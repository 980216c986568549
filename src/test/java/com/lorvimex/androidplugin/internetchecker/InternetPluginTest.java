/*
 * Robolectric tests call InternetPlugin's static API as Unity does. A Host activity serves as
 * UnityPlayer.currentActivity, implements IFinishCheckInternet and records each answer it
 * receives. network() replaces the shadow ConnectivityManager's active network, or clears it when
 * the type is negative. It then sends the connectivity broadcast and runs the looper, so
 * registered receivers react before the next assertion. IInternetCallback events are recorded in
 * order, and the shadow WifiManager supplies the connection details and scan results the plugin
 * reports.
 */
package com.lorvimex.androidplugin.internetchecker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lorvimex.androidplugin.utils.IFinishCheckInternet;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InternetPluginTest {
	public static class Host extends Activity implements IFinishCheckInternet {
		final List<Boolean> answers = new ArrayList<>();
		/**
		 * Appends every answer in order, so a test can check both the values and how many arrived.
		 */
		@Override public void checkInternetComplete(boolean val) { answers.add(val); }
	}

	private final List<String> events = new ArrayList<>();
	private Host host;

	@Before
	public void unityStarts() {
		host = Robolectric.buildActivity(Host.class).setup().get();
		UnityPlayer.currentActivity = host;
		new InternetPlugin();
		// init runs with the Host already set as current activity; idle then runs anything it
		// posted.
		InternetPlugin.init();
		idle();
		InternetPlugin.setInternetCallbackListener(new IInternetCallback() {
			@Override public void InternetStateChange(boolean isConnected) { events.add("state " + isConnected); }
			@Override public void ScanWifiComplete(String message) { events.add("scan " + message); }
		});
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void network(int type, int subType) {
		ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network at all; any other type gives a connected network
		// of that type and subtype.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
		// Sent from the current activity, so receivers registered by the plugin get it.
		UnityPlayer.currentActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	@Test
	public void unityCallsEveryStaticOnWifiMobileAndNoNetwork() throws Exception {
		WifiManager wm = (WifiManager) host.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
		shadowOf(info).setLinkSpeed(54);
		shadowOf(info).setRssi(-61);
		shadowOf(wm).setConnectionInfo(info);
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "", -61, 2412),
				ShadowScanResult.newInstance("Cafe", "66:77:88:99:aa:bb", "", -80, 2437)));
		// Registering before the network changes is what lets the state callbacks below be
		// recorded.
		InternetPlugin.registerEvent();
		idle();

		network(ConnectivityManager.TYPE_WIFI, 0);
		assertTrue(InternetPlugin.checkInternet());
		assertTrue(InternetPlugin.isWifiConnected());
		assertTrue(InternetPlugin.isWifiConnectionFast());
		assertFalse(InternetPlugin.isMobileConnected());
		assertEquals("192.168.1.5", InternetPlugin.getWifiIP());
		// The SSID is expected with surrounding quotes, although it was set without them.
		assertEquals("\"Home\"", InternetPlugin.getWifiSSID());
		assertEquals("00:11:22:33:44:55", InternetPlugin.getWifiBSSID());
		// Link speed comes back as the number followed by " Mbps", and RSSI as a plain number
		// string.
		assertEquals("54 Mbps", InternetPlugin.getWifiSpeed());
		assertEquals("-61", InternetPlugin.getWifiRssi());

		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		assertTrue(InternetPlugin.isMobileConnected());
		assertTrue(InternetPlugin.isMobileConnectionFast());
		assertFalse(InternetPlugin.isWifiConnected());
		assertFalse(InternetPlugin.isWifiConnectionFast());

		network(-1, 0);
		assertFalse(InternetPlugin.checkInternet());
		assertFalse(InternetPlugin.isMobileConnected());
		assertFalse(InternetPlugin.isMobileConnectionFast());
		// By this point the host must have been told true and then false, in that order.
		assertEquals(Arrays.asList(true, false), host.answers);

		InternetPlugin.scanWifi();
		idle();
		InternetPlugin.unRegisterEvent();
		idle();
		network(ConnectivityManager.TYPE_WIFI, 0);
		// The wifi, mobile and no-network changes give true, true and false; the scan lists each
		// result as SSID_BSSID joined by commas. The wifi change made after unRegisterEvent adds
		// no event.
		assertEquals(Arrays.asList("state true", "state true", "state false",
				"scan Home_00:11:22:33:44:55,Cafe_66:77:88:99:aa:bb"), events);

		// Debug toasts are shown by default, so unRegisterEvent's toast is visible.
		assertEquals("[InternetPlugin] unRegisterEvent", ShadowToast.getTextOfLatestToast());
		// With debug at 0, checkInternet must not show a toast, so the toast count stays the same.
		InternetPlugin.SetDebug(0);
		int shown = ShadowToast.shownToastCount();
		InternetPlugin.checkInternet();
		idle();
		assertEquals(shown, ShadowToast.shownToastCount());
		// Puts debug back to 1, the level the earlier assertions ran with.
		InternetPlugin.SetDebug(1);
	}

	@Test
	public void onlyThirdGenerationAndLaterMobileSubtypesAreFast() {
		// UNKNOWN is grouped with the older subtypes and is expected to count as slow.
		int[] slow = {TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
				TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
				TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_UNKNOWN};
		int[] fast = {TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
				TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP,
				TelephonyManager.NETWORK_TYPE_NR};
		for (int t : slow) {
			network(ConnectivityManager.TYPE_MOBILE, t);
			// A slow subtype still counts as a mobile connection.
			assertTrue(InternetPlugin.isMobileConnected());
			assertFalse("subtype " + t, InternetPlugin.isMobileConnectionFast());
		}
		for (int t : fast) {
			network(ConnectivityManager.TYPE_MOBILE, t);
			assertTrue("subtype " + t, InternetPlugin.isMobileConnectionFast());
		}
	}
}
