package com.dordemex.application.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * String checks and conversions, plus a network connectivity check.
 */
public class StringUtils {

	/**
	 * Parses text as an int, returning defValue when it is null or not a number.
	 */
	public static int toInt(String text, int defValue) {
		if (text == null) {
			return defValue;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * True for null or for text that is empty after trimming.
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * True for an 11-digit mobile number starting with 1.
	 */
	public static boolean isMobileTels(String text) {
		return text != null && text.matches("^1\\d{10}$");
	}

	/**
	 * True when there is an active, connected network.
	 */
	public static boolean isConnecting(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
