package com.lorvimex.androidplugin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission helpers shared by the controllers.
 */
public class PermissionController {

	/**
	 * @return true on Android 6.0 (API 23, Marshmallow) and later, where permissions are granted at runtime
	 */
	public static boolean isMNC() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Checks every permission in the list. Before Android 6.0 they are granted at install time,
	 * so this is always true there.
	 *
	 * @return true only when all permissions are granted
	 */
	@SuppressLint("NewApi")
	public static boolean hasSelfPermission(Activity activity, String[] permissions) {
		// checkSelfPermission exists only from API 23; this early return keeps it from running on
		// older releases.
		if (!isMNC()) {
			return true;
		}
		// An empty array passes as granted.
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
