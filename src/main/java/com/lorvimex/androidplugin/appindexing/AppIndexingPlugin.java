/*
 * Bridges Unity to an app indexing controller through static calls. The constructor stores the
 * current Unity activity and builds the controller in shared static fields, so it must run before
 * any static method. Otherwise a static method would dereference a null activity. Each static
 * method posts a Runnable to the UI thread that calls the controller's init, start or stop step
 * and, while debug is on, shows a toast echoing the call.
 */
package com.lorvimex.androidplugin.appindexing;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AppIndexingPlugin
{
	private static Activity activity;  //  Store reference to the Activity for later, used to call Android functions.
	private static AppIndexingController appIndexingController;
	/**
	 * Starts true, so every call shows a toast until SetDebug passes 0.
	 */
	private static boolean isDebug = true;

	public AppIndexingPlugin()
	{
		activity = UnityPlayer.currentActivity;
		appIndexingController = new AppIndexingController(activity);
	}
	public static void SetDebug(final int val){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Only 0 turns debug off and any other value turns it on, e.g. SetDebug(2) enables
				// it; the flag changes only when the UI thread runs this Runnable.
				if(val ==0){
					isDebug = false;
				}else{
					isDebug = true;
					Toast.makeText(activity, "[AppIndexingPlugin] enable debug " + val,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	public static void initGoogleIndexing(final String appTitle,final String appUrlLink, final String webUrlLink ){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				appIndexingController.init(appTitle, appUrlLink, webUrlLink);
				if(isDebug){
					Toast.makeText(activity, "[AppIndexingPlugin] init Google Indexing appTitle" +appTitle+ " appUrlLink  " + appUrlLink+ " webUrlLink " + webUrlLink,
							Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}
	public static void startGoogleIndexing(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				appIndexingController.startIndex();
				if(isDebug){
					Toast.makeText(activity, "[AppIndexingPlugin] start Google Indexing ",
							Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}
	public static void stopGoogleIndexing(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				appIndexingController.stopIndex();
				if(isDebug){
					Toast.makeText(activity, "[AppIndexingPlugin] stop Google Indexing ",
							Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}
}
