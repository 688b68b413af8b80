/*
 * Signs a request parameter string by returning its MD5 hex digest from MD5Util.
 */
package com.obtavan.gamesdk.util;

/**
 * 请求签名
 */
public class SignUtil {

	/**
	 * 参数串的签名：它的 MD5
	 */
	public static String sign(String s) {
		return MD5Util.md5(s);
	}
}
