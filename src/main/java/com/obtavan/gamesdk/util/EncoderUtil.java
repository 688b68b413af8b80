/*
 * URL-encodes form values as UTF-8 and maps null to an empty string.
 */
package com.obtavan.gamesdk.util;

import java.net.URLEncoder;

/**
 * 表单参数编码
 */
public class EncoderUtil {

	/**
	 * UTF-8 的 URL 编码，null 返回 ""
	 */
	public static String encode(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			// If encoding throws, the value goes out unencoded.
			return s;
		}
	}
}
