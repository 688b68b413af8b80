/*
 * A lazily built singleton that holds one pinyin4j format: lowercase, no tone marks and v for ü.
 * getSelling converts a whole name with that format.
 */
package com.obtavan.gamesdk.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音，用于好友按字母排序
 */
public class CharacterParser {

	private static CharacterParser instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * synchronized so that two threads calling for the first time cannot build two instances.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null)
			instance = new CharacterParser();
		return instance;
	}

	/**
	 * 名字的全拼（小写无声调），非汉字原样保留；null 返回 ""
	 */
	public String getSelling(String name) {
		if (name == null)
			return "";
		try {
			// The empty separator runs the syllables together, and true keeps characters that have
			// no pinyin in the output.
			return PinyinHelper.toHanYuPinyinString(name, format, "", true);
		} catch (Exception e) {
			// On any exception, the name comes back unconverted.
			return name;
		}
	}
}
