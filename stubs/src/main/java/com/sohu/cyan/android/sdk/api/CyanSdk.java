// Stand-in for the Sohu Changyan comment SDK, which can't be had here: it keeps the account it is given and shows no comments.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;

import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;

/**
 * Comment service entry point. One instance per process; the context is not kept.
 */
public class CyanSdk {

	private static CyanSdk instance;

	private AccountInfo accountInfo;

	private CyanSdk() {
	}

	/**
	 * Returns the single instance.
	 */
	public static synchronized CyanSdk getInstance(Context context) {
		if (instance == null) {
			instance = new CyanSdk();
		}
		return instance;
	}

	/**
	 * Stores the account and calls back success at once, on the calling thread.
	 */
	public void setAccountInfo(AccountInfo accountInfo, CallBack callBack) {
		synchronized (this) {
			this.accountInfo = accountInfo;
		}
		callBack.success();
	}

	/**
	 * Forgets the stored account. Declares CyanException as callers expect; never throws it.
	 */
	public synchronized void logOut() throws CyanException {
		accountInfo = null;
	}

	/**
	 * Would open the comment page of a topic; the service can't be had, so it does nothing.
	 */
	public void viewComment(String topicId, String title, Context context) {
	}
}
