/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits.
 */
package com.obtavan.gamesdk.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，用作缓存文件名
 */
public class MD5Util {

	/**
	 * UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
