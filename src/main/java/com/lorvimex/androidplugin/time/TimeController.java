package com.lorvimex.androidplugin.time;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers for the stored alarms, whose times are epoch milliseconds.
 */
public class TimeController {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private Context context;

	public TimeController(Context context) {
		this.context = context;
	}

	/**
	 * Milliseconds from now until targetTime; zero or less once it has passed.
	 */
	public long getTimeRemaining(long targetTime) {
		// For example, a target 1500 ms in the past gives -1500.
		return targetTime - System.currentTimeMillis();
	}

	/**
	 * Formats epoch milliseconds as local date and time, e.g. "2024-05-01 13:45:00".
	 */
	public String getFormattedDateFromTimestamp(long timestamp) {
		// A new formatter is built per call because SimpleDateFormat is not thread-safe. Locale.US
		// keeps ASCII digits in any device language, and the device time zone applies.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(timestamp));
	}
}
