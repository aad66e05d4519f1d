package com.dordemex.application.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the app's single SharedPreferences file.
 */
public class PreferencesUtils {
	/**
	 * Name of the preferences file; callers may also open it directly.
	 */
	public static String PREFERENCE_NAME = "dordemex";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the stored value, or false when absent.
	 */
	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * Returns true when the value was committed.
	 */
	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}
}
