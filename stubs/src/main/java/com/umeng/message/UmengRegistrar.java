// Stand-in for the Umeng push SDK, which can't be had here: the device is never registered, so there is no id.
package com.umeng.message;

import android.content.Context;

/**
 * Gives the push registration id of this device.
 */
public class UmengRegistrar {

	private UmengRegistrar() {
	}

	/**
	 * Returns the registration id; always an empty string, as the device is never registered.
	 */
	public static String getRegistrationId(Context context) {
		return "";
	}
}
