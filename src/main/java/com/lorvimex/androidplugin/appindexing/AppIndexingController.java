package com.lorvimex.androidplugin.appindexing;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.appindexing.AppIndex;

/**
 * Reports the app's main screen to Google App Indexing as a view action: init describes it,
 * startIndex and stopIndex mark when the user starts and stops viewing it.
 */
public class AppIndexingController
{
	public static final String TAG = "AppIndexingController";
	private Activity activity;
	private AppIndex.Action viewAction;
	private boolean isIndexing = false;

	public AppIndexingController(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * @param title   title of the indexed screen
	 * @param appUrl  deep link, e.g. "android-app://package/host/path"
	 * @param webUrl  web page with the same content
	 */
	public void init(String title, String appUrl, String webUrl)
	{
		// Calling init again while started replaces the action, so stopIndex then ends the new
		// action rather than the one started.
		viewAction = AppIndex.Action.newAction(AppIndex.Action.TYPE_VIEW, title,
				Uri.parse(webUrl), Uri.parse(appUrl));
	}

	/**
	 * Starts the view action set by init; does nothing before init or while already started.
	 */
	public void startIndex()
	{
		if (viewAction == null || isIndexing)
		{
			return;
		}
		AppIndex.AppIndexApi.start(viewAction);
		// The flag pairs each start with exactly one end.
		isIndexing = true;
		Log.d(TAG, "startIndex " + viewAction.title);
	}

	/**
	 * Ends the view action; does nothing when it is not started.
	 */
	public void stopIndex()
	{
		// isIndexing is only true after a start with a non-null action, so viewAction is set
		// below.
		if (!isIndexing)
		{
			return;
		}
		AppIndex.AppIndexApi.end(viewAction);
		isIndexing = false;
		Log.d(TAG, "stopIndex " + viewAction.title);
	}
}
