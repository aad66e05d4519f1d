package com.dordemex.application.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats timestamps for display.
 */
public class TimeUtils {

	/**
	 * Formats milliseconds since the epoch as "yyyy-MM-dd HH:mm" in the default time zone.
	 */
	public static String getTime(long ms) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return format.format(new Date(ms));
	}
}
