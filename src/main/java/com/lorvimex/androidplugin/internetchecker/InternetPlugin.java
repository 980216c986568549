/*
 * Exposes static entry points that a Unity player calls to drive an InternetChecker fragment
 * attached to the current Unity activity. The constructor stores UnityPlayer.currentActivity in a
 * static field that every static method uses, so an instance must be created before any static
 * call. init must then run before the other methods, because each of them forwards to the checker
 * that init creates. Each static method hands its work to the UI thread with runOnUiThread. Query
 * methods wrap the checker call in a FutureTask and block the calling thread on get() until the UI
 * thread has run it, after queuing a toast when debug is on.
 */
package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class InternetPlugin extends Fragment {
	/**
	 * Shared by all static methods and null until the constructor runs, so a static call made
	 * before an instance exists throws NullPointerException.
	 */
	private static Activity activity;
	/**
	 * Defaults to true, so init and each later call show a toast until SetDebug(0) has run on the
	 * UI thread.
	 */
	private static boolean isDebug = true;
	/**
	 * Assigned only inside init's UI-thread runnable; every other method dereferences it, so they
	 * need init's runnable to have run first.
	 */
	private static InternetChecker internetChecker;
    //TAG
    public static final String TAG = "InternetPlugin";

	/**
	 * A Fragment needs a public no-argument constructor; this one only records the Unity activity
	 * for the static methods.
	 */
	public InternetPlugin(){
		activity = UnityPlayer.currentActivity;
	}

    public static void SetDebug(final int val)
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Only 0 disables debug; any other value enables it and toasts that value, e.g.
                // SetDebug(2) shows "[InternetPlugin] enable debug 2".
                if(val == 0) {
                    isDebug = false;
                }else{
                    isDebug = true;
                    Toast.makeText(activity, "[InternetPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public static void init()
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Each call to init builds a new checker and replaces the static reference, while
				// any fragment added earlier stays in the manager.
				internetChecker = new InternetChecker();
				FragmentManager fm = activity.getFragmentManager();
				// The tag "internetChecker" names the fragment in the activity's FragmentManager;
				// commit is asynchronous, so the fragment is attached after this runnable returns.
				fm.beginTransaction().add(internetChecker, "internetChecker").commit();
				if(isDebug)Toast.makeText(activity, "[InternetPlugin] init", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void setInternetCallbackListener(final IInternetCallback iInternetCallback)
	{
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The listener is handed to the checker on the UI thread, the same thread that
                // runs the checker's other calls.
                internetChecker.setInternetCallbackListener(iInternetCallback);
                if(isDebug)Toast.makeText(activity, "[InternetPlugin] setWifiStateChangeListener", Toast.LENGTH_SHORT).show();
            }
        });
	}

	public static void registerEvent(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Like unRegisterEvent and scanWifi, this returns at once and does not wait for
				// the UI thread to run the runnable.
				internetChecker.registerEvent();
				if(isDebug)Toast.makeText(activity, "[InternetPlugin] registerEvent", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void unRegisterEvent(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				internetChecker.unRegisterEvent();
				if(isDebug)Toast.makeText(activity, "[InternetPlugin] unRegisterEvent", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void scanWifi(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				internetChecker.ScanWifi();
				if(isDebug)Toast.makeText(activity, "[InternetPlugin] ScanWifi", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The debug toast and the query are separate UI-thread tasks; the toast runnable is handed
	 * over first.
	 */
	public static boolean checkInternet(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
                if(isDebug){
                    Toast.makeText(activity, "[InternetPlugin] checking internet...", Toast.LENGTH_SHORT).show();
                }
			}
		});
		// Stays false when the wait is interrupted or the checker throws, since both catch blocks
		// only print the stack trace.
		boolean isEnable = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return internetChecker.checkInternet();
			}
		});
		// runOnUiThread runs the task immediately when called on the UI thread and otherwise posts
		// it, so in both cases get() returns only after the checker has answered.
		activity.runOnUiThread(futureResult);
		try {
			// An ExecutionException here wraps whatever the checker call threw inside call().
			isEnable = futureResult.get().booleanValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isEnable;
	}

	/**
	 * Same blocking pattern as checkInternet; the result is false on interruption or failure.
	 */
	public static boolean isWifiConnected(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] is Wifi Connected...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		boolean isConnected = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return internetChecker.isWifiConnected();
			}
		});
		activity.runOnUiThread(futureResult);
		try {
			isConnected = futureResult.get().booleanValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isConnected;
	}

	/**
	 * Same pattern, forwarding the checker's mobile connection answer, with false on interruption
	 * or failure.
	 */
	public static boolean isMobileConnected(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] is mobile Connected...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		boolean isConnected = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return internetChecker.isMobileConnected();
			}
		});
		activity.runOnUiThread(futureResult);
		try {
			isConnected = futureResult.get().booleanValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isConnected;
	}

	/**
	 * Same pattern; false whenever the wait or the checker call fails.
	 */
	public static boolean isMobileConnectionFast(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] is mobile Connection fast...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		boolean isFast = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return internetChecker.isMobileConnectionFast();
			}
		});
		activity.runOnUiThread(futureResult);
		try {
			isFast = futureResult.get().booleanValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isFast;
	}

	/**
	 * Same pattern; false whenever the wait or the checker call fails.
	 */
	public static boolean isWifiConnectionFast(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] is wifi Connection fast...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		boolean isFast = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return internetChecker.isWifiConnectionFast();
			}
		});
		activity.runOnUiThread(futureResult);
		try {
			isFast = futureResult.get().booleanValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isFast;
	}

	/**
	 * The String getters follow the same pattern but pass the checker's string back unchanged.
	 */
	public static String getWifiIP(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "getting wifi ip...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Returned as is when get() throws, so a failure reaches the caller as an empty string
		// rather than an exception.
		String wifiIP = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return internetChecker.getWifiIP();
			}
		});
		activity.runOnUiThread(futureResult);
		try {
			wifiIP = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return wifiIP;
	}

	/**
	 * Same blocking pattern as getWifiIP; an empty string on interruption or failure.
	 */
	public static String getWifiSSID(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "getting wifi ssid...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		String wifiSSID = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return internetChecker.getWifiSSID();
			}
		});
		activity.runOnUiThread(futureResult);
		try {
			wifiSSID = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return wifiSSID;
	}

	/**
	 * Same blocking pattern; an empty string on interruption or failure.
	 */
	public static String getWifiBSSID(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "getting wifi BSSID...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		String wifiBSSID = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return internetChecker.getWifiBSSID();
			}
		});
		activity.runOnUiThread(futureResult);
		try {
			wifiBSSID = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return wifiBSSID;
	}

	/**
	 * Same blocking pattern; the value is passed back as the checker formats it.
	 */
	public static String getWifiSpeed(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "getting wifi speed...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		String wifiSpeed = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return internetChecker.getWifiSpeed();
			}
		});
		activity.runOnUiThread(futureResult);
		try {
			wifiSpeed = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return wifiSpeed;
	}

	/**
	 * Same blocking pattern; the value is passed back as the checker formats it.
	 */
	public static String getWifiRssi(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "getting wifi Rssi...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		String wifiRssi = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return internetChecker.getWifiRssi();
			}
		});
		// This task was created after the toast runnable, so when both are posted from another
		// thread the toast is handled first.
		activity.runOnUiThread(futureResult);
		try {
			wifiRssi = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return wifiRssi;
	}
}
