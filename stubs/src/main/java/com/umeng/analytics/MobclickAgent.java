// Stand-in for the Umeng analytics SDK, which can't be had here: it records nothing and lets the app's calls run.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page and session statistics. Every method does nothing.
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	/**
	 * Would fetch the online parameters; does nothing.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	/**
	 * Would mark the start of a session in the given activity; does nothing.
	 */
	public static void onResume(Context context) {
	}

	/**
	 * Would mark the end of a session in the given activity; does nothing.
	 */
	public static void onPause(Context context) {
	}

	/**
	 * Would mark the start of the named page; does nothing.
	 */
	public static void onPageStart(String pageName) {
	}

	/**
	 * Would mark the end of the named page; does nothing.
	 */
	public static void onPageEnd(String pageName) {
	}
}
