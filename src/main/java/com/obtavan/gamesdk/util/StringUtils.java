/*
 * Provides empty checks, lenient number and boolean parsing with defaults, and helpers that add
 * appid, channel and token parameters to web links. getUrlWithSuffix builds on
 * getUrlWithShareSuffix. getUrlWithShare strips what getUrlWithSuffix added and then adds the
 * share parameters again.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;

import com.obtavan.gamesdk.config.Config;

/**
 * 字符串工具：判空、数字转换和网页链接的参数
 */
public class StringUtils {

	/**
	 * null、空白或 JSON 里的 "null" 都算空
	 */
	public static boolean isNull(String s) {
		// Only lowercase "null" counts as empty; "NULL" does not.
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	/**
	 * 转换失败时返回默认值，下同
	 */
	public static int str2Int(String s, int def) {
		try {
			// trim lets " 12 " parse, and a null input throws inside the try, so it also gives
			// def.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long str2Long(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float str2Float(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * "true"/"1" 为真，"false"/"0" 为假，其它返回默认值
	 */
	public static boolean str2Boolean(String s, boolean def) {
		if (isNull(s))
			return def;
		s = s.trim();
		if ("true".equalsIgnoreCase(s) || "1".equals(s))
			return true;
		if ("false".equalsIgnoreCase(s) || "0".equals(s))
			return false;
		return def;
	}

	/**
	 * SDK 打开的网页链接：加上 appid、渠道和 token
	 */
	public static String getUrlWithSuffix(Context context, String url) {
		if (isNull(url))
			return url;
		return getUrlWithShareSuffix(context, url) + "&token=" + EncoderUtil.encode(Config.TOKEN);
	}

	/**
	 * 分享出去的链接：加上 appid 和渠道（推广码优先），不带 token
	 */
	public static String getUrlWithShareSuffix(Context context, String url) {
		if (isNull(url))
			return url;
		String channel = ManifestUtil.getUCode(context);
		if (isNull(channel))
			channel = ManifestUtil.getMarketCode(context);
		// The separator is ? when the link has no query yet and & otherwise, so page becomes
		// page?appid=A&c=B and page?x=1 becomes page?x=1&appid=A&c=B.
		return url + (url.indexOf("?") < 0 ? "?" : "&") + "appid=" + EncoderUtil.encode(Config.getAPPID(context))
				+ "&c=" + EncoderUtil.encode(channel);
	}

	/**
	 * getUrlWithSuffix 得到的网页链接换成分享链接：去掉它加的参数，再加分享参数
	 */
	public static String getUrlWithShare(Context context, String url) {
		if (isNull(url))
			return url;
		int i = url.lastIndexOf("appid=");
		// i - 1 also drops the ? or & just before appid, so page?appid=A&c=B&token=T becomes page.
		// The i > 0 test and the token test leave links without these parameters unchanged.
		if (i > 0 && url.indexOf("&token=", i) > 0)
			url = url.substring(0, i - 1);
		return getUrlWithShareSuffix(context, url);
	}
}
