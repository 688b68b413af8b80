/*
 * Reads the channel code stored as the zip comment of the app's own installed APK.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * 多渠道打包：渠道号写在 APK（zip）的注释里
 */
public class ReaderApk {

	/**
	 * 读出 APK 注释里的渠道号，没有或读不到时返回 ""
	 */
	public static String init(Context context) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(context.getApplicationInfo().sourceDir);
			String comment = zip.getComment();
			// Surrounding whitespace is trimmed, and any read failure also gives an empty string.
			return comment == null ? "" : comment.trim();
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (zip != null)
					zip.close();
			} catch (Exception e) {
			}
		}
	}
}
