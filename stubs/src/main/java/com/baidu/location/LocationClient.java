// Stand-in for the Baidu location SDK, which can't be had here: the app only declares a field of this type.
package com.baidu.location;

import android.content.Context;

/**
 * Location service client. It has no behaviour; the context is not kept.
 */
public class LocationClient {

	/**
	 * Makes a client for the given context.
	 */
	public LocationClient(Context context) {
	}
}
