package com.lorvimex.androidplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Keeps small string values in the app's private SharedPreferences, one preferences file per name.
 */
public class SaveController {

	private Context context;

	public SaveController(Context context) {
		this.context = context;
	}

	/**
	 * Returns "" when nothing is stored under the key.
	 */
	public String loadStringData(String prefName, String key) {
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// A stored empty string and a missing key both read as "", so callers cannot tell them
		// apart.
		return pref.getString(key, "");
	}

	public void saveStringData(String prefName, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the calling thread until the file is written.
		pref.edit().putString(key, value).commit();
	}

	/**
	 * Joins the values with the separator, e.g. [3, 7] with "," gives "3,7"; an empty list gives "".
	 */
	public String convertIntArrayListToString(List<Integer> list, String separator) {
		StringBuilder builder = new StringBuilder();
		// A null element is appended as "null".
		for (int index = 0; index < list.size(); index++) {
			if (index > 0) {
				builder.append(separator);
			}
			builder.append(list.get(index));
		}
		return builder.toString();
	}
}
