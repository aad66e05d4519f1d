// Stand-in for the Sohu Changyan comment SDK, which can't be had here: the error its calls report.
package com.sohu.cyan.android.sdk.exception;

/**
 * A failed comment service call. The stand-in never raises it.
 */
public class CyanException extends Exception {

	private static final long serialVersionUID = 1L;
}
