/*
 * Draws random numbers and 24-character random keys made of letters and digits.
 */
package com.obtavan.gamesdk.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 随机数和通讯用的随机密钥
 */
public class RandomUtil {

	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * 3DES 密钥（DESedeKeySpec 取前 24 字节）：24 个字母数字
	 */
	public static String getRandomKey() {
		SecureRandom r = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		// SecureRandom picks each of the 24 characters from the 62 in KEY_CHARS.
		for (int i = 0; i < 24; i++)
			sb.append(KEY_CHARS.charAt(r.nextInt(KEY_CHARS.length())));
		return sb.toString();
	}

	/**
	 * 0 到 n-1 的随机数
	 */
	public static int getRandomNum(int n) {
		// n must be positive; Random.nextInt throws for zero or less.
		return new Random().nextInt(n);
	}
}
