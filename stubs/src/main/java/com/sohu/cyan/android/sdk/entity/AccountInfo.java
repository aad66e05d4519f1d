// Stand-in for the Sohu Changyan comment SDK, which can't be had here: the account given to it at login.
package com.sohu.cyan.android.sdk.entity;

/**
 * The app's user as the comment service knows it. Fields are null until set.
 */
public class AccountInfo {

	/**
	 * The app's own id for the user.
	 */
	public String isv_refer_id;

	/**
	 * The name shown with the user's comments.
	 */
	public String nickname;
}
