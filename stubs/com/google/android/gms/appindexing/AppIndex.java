// Stand-in for the Google App Indexing service (play-services-appindexing, not served here): only
// the members AppIndexingController calls. It keeps the view actions being indexed in memory.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	public static final class Action {
		public static final String TYPE_VIEW = "http://schema.org/ViewAction";
		public final String type, title;
		public final Uri webUrl, appUri;

		private Action(String type, String title, Uri webUrl, Uri appUri) {
			this.type = type;
			this.title = title;
			this.webUrl = webUrl;
			this.appUri = appUri;
		}

		public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
			return new Action(type, title, webUrl, appUri);
		}
	}

	public static final class AppIndexApi {
		public final List<Action> viewed = new ArrayList<>();

		/**
		 * Only lists the action. The real start also takes a client.
		 */
		public void start(Action action) {
			viewed.add(action);
		}

		public void end(Action action) {
			viewed.remove(action);
		}
	}
}
