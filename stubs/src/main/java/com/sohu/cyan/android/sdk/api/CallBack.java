// Stand-in for the Sohu Changyan comment SDK, which can't be had here: the callback of its account calls.
package com.sohu.cyan.android.sdk.api;

import com.sohu.cyan.android.sdk.exception.CyanException;

/**
 * Told how a comment service call ended.
 */
public interface CallBack {

	/**
	 * The call succeeded.
	 */
	void success();

	/**
	 * The call failed with the given error.
	 */
	void error(CyanException e);
}
