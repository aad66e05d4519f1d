// Stand-in for the Umeng push SDK, which can't be had here: it never registers or receives anything and lets the app's calls run.
package com.umeng.message;

import android.content.Context;

/**
 * Push service entry point. One instance per process; enabling it does nothing.
 */
public class PushAgent {

	private static PushAgent instance;

	private PushAgent() {
	}

	/**
	 * Returns the single instance; the context is not kept.
	 */
	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/**
	 * Would start the push service; does nothing.
	 */
	public void enable() {
	}
}
