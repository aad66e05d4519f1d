/*
 * Reads an update descriptor from an XML stream into an Update that holds an app version entry and
 * a separate db-prefixed version entry. parse walks the pull-parser events and creates the object
 * when it meets an "android" start tag. It then fills fields through the setters from the text of
 * the known child tags, and the getters expose the result. The class is Serializable, so a parsed
 * result can be passed along as a single value.
 */
package com.dordemex.application.data;

import android.util.Xml;

import com.dordemex.application.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Update implements Serializable {
	/**
	 * Encoding handed to the pull parser in parse.
	 */
	public static final String UTF8 = "UTF-8";
	public static final String NODE_ROOT = "dotaartifact";

	private int versionCode;// 版本号
	private String versionName;// 版本名称
	private String downloadUrl;// 下载地址
	private String updateLog;// 更新日志
	/**
	 * parse never fills this field; only its setter writes it.
	 */
	private String downmakerUrl;

	private int dbVersionCode;// 版本号
	private String dbVersionName;// 版本名称
	private String dbDownloadUrl;// 下载地址
	private String dbUpdateLog;// 更新日志

	/**
	 * Returns null when the stream has no "android" tag. Tag names match without regard to case. A
	 * later "android" tag starts a fresh object, so only the last block's values are returned. A
	 * non-null stream is closed whether or not parsing succeeds, and I/O errors, including one
	 * from close, reach the caller.
	 */
	public static Update parse(InputStream is) throws IOException {
		Update update = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 设置输入流 并指明编码方式
			parser.setInput(is, UTF8);
			int eventType = parser.getEventType();
			// Each nextText call below leaves the parser on the matching end tag, so the next() at
			// the bottom moves past that element.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Child tags that appear before the first "android" tag are skipped because
					// update is still null.
					if (tagName.equalsIgnoreCase("android")) {
						update = new Update();
					} else if (update != null) {
						if (tagName.equalsIgnoreCase("versionCode")) {
							// Numeric text goes through StringUtils.toInt with 0 as its default
							// argument; for example, <versionCode>12</versionCode> sets 12.
							update.setVersionCode(StringUtils.toInt(parser.nextText(), 0));
						} else if (tagName.equalsIgnoreCase("versionName")) {
							update.setVersionName(parser.nextText());
						} else if (tagName.equalsIgnoreCase("downloadUrl")) {
							update.setDownloadUrl(parser.nextText());
						} else if (tagName.equalsIgnoreCase("updateLog")) {
							update.setUpdateLog(parser.nextText());
						} else if (tagName.equalsIgnoreCase("dbversionCode")) {
							update.setDbVersionCode(StringUtils.toInt(parser.nextText(), 0));
						} else if (tagName.equalsIgnoreCase("dbversionName")) {
							update.setDbVersionName(parser.nextText());
						} else if (tagName.equalsIgnoreCase("dbdownloadUrl")) {
							update.setDbDownloadUrl(parser.nextText());
						} else if (tagName.equalsIgnoreCase("dbupdateLog")) {
							update.setDbUpdateLog(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				// 用next方法处理下一个事件
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// A malformed document ends the loop here, and whatever was built so far, possibly
			// null, is still returned.
			e.printStackTrace();
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return update;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getDownmakerUrl() {
		return downmakerUrl;
	}

	public void setDownmakerUrl(String downmakerUrl) {
		this.downmakerUrl = downmakerUrl;
	}

	public int getDbVersionCode() {
		return dbVersionCode;
	}

	public void setDbVersionCode(int dbVersionCode) {
		this.dbVersionCode = dbVersionCode;
	}

	public String getDbVersionName() {
		return dbVersionName;
	}

	public void setDbVersionName(String dbVersionName) {
		this.dbVersionName = dbVersionName;
	}

	public String getDbDownloadUrl() {
		return dbDownloadUrl;
	}

	public void setDbDownloadUrl(String dbDownloadUrl) {
		this.dbDownloadUrl = dbDownloadUrl;
	}

	public String getDbUpdateLog() {
		return dbUpdateLog;
	}

	public void setDbUpdateLog(String dbUpdateLog) {
		this.dbUpdateLog = dbUpdateLog;
	}

}
