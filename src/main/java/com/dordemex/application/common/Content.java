/*
 * Holds app-wide constants: server URL prefixes, broadcast action names and payment identifiers.
 * It also holds mutable static fields that any class can read and write.
 */
package com.dordemex.application.common;

public class Content
{
	public static final String NETHEAD = "http://api.example/cmcms/interface.php?";
	/**
	 * ImageAdapter prefixes picture paths with this.
	 */
	public static final String ImageHead = "http://api.example";
	public static final String BBS = "http://api.example/cmcms/";
	public static final String ACTION = "com.dordemex.cn";
	public static final String FINISHACTION = "com.dordemex.finish";
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String MCH_ID = "YOUR_MCH_ID";
	public static final String NETHEAD_TUIKUAN = "http://api.example/wxpayv30/refund.php?";
	
	/**
	 * Unsynchronized shared state. These start at 0, 0.0 and null until set.
	 */
	public static int aid;
	public static double jd;
	public static double wd;
	public static String address = null;
}
