// Stand-in for the xUtils library, which can't be had here: the error DbUtils reports.
package com.lidroid.xutils.exception;

/**
 * A failed DbUtils call: a database error, an unusable entity class, or a reflection failure.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes an exception with the given message.
	 */
	public DbException(String message) {
		super(message);
	}

	/**
	 * Makes an exception caused by the given error.
	 */
	public DbException(Throwable cause) {
		super(cause);
	}
}
