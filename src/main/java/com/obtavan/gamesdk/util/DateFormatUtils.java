/*
 * Formats and parses dates for display: a relative "time ago" label from a Unix-seconds timestamp,
 * "year-month-day" text parsed into a Calendar and formatted back, formatting with a caller-given
 * pattern, and picking an entry of a caller-supplied twelve-element zodiac array by month-edge
 * days.
 */
package com.obtavan.gamesdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {
	/**
	 * Indexed by Calendar month (0 is January), the first day of each month that belongs to the
	 * sign at that month's index; earlier days fall to the previous index.
	 */
	private static final int[] constellationEdgeDay = { 20, 19, 21, 21, 21,
			22, 23, 23, 23, 23, 22, 22 };

	public static String getDTime(String createdAt) {

		String text = "";
		// The timestamp is in seconds since the epoch; missing or unparsable text gives 0, and the
		// label stays empty.
		long created = StringUtils.str2Long(createdAt, 0l);
		if (created > 0) {
			long current = System.currentTimeMillis() / 1000;
			// Example: d = 7300 reaches the hours branch, and 7300 / 3600 gives "2小时前"; a
			// timestamp in the future makes d negative and gives "刚刚".
			long d = current - created;
			if (d < 1) {
				text = "刚刚";
			} else if (d < 60) {
				text = d + "秒前";

			} else if (d < 60 * 60) {
				long ym = d / 60;
				text = ym + "分钟前";

			} else if (d < 24 * 60 * 60) {
				long ym = d / (60 * 60);
				text = ym + "小时前";

			} else if (d >= 24 * 60 * 60) {
				long ym = d / (24 * 60 * 60);
				text = ym + "天前";
			}

		}
		return text;

	}

	/**
	 * Splits on the first two dashes, turns the 1-based month of the text into Calendar's 0-based
	 * month, and falls back to the current date when any part is missing or not positive; set(y,
	 * m, d) leaves the current time of day in place.
	 */
	public static Calendar getString2Calendar(String dataStr) {
		if (!StringUtils.isNull(dataStr)) {
			int pos = dataStr.indexOf("-");

			if (pos > 0) {
				int y = StringUtils.str2Int(dataStr.substring(0, pos), -1);
				int pos2 = dataStr.indexOf("-", pos + 1);
				if (pos2 > pos + 1) {
					int m = StringUtils.str2Int(
							dataStr.substring(pos + 1, pos2), -1) - 1;
					int d = StringUtils.str2Int(dataStr.substring(pos2 + 1), -1);

					if (y > 0 && m >= 0 && d > 0) {
						Calendar mCalendar = java.util.Calendar.getInstance();
						mCalendar.set(y, m, d);
						return mCalendar;
					}
				}
			}
		}
		return Calendar.getInstance();
	}

	public static String getDateStr(Calendar mCalendar) {

		String text = "";
		try {
			Date date = mCalendar.getTime();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			text = formatter.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;

	}

	public static String getDateStr(String formatStr, long time) {

		String text = "";
		try {
			Date date = new Date(time);
			SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
			text = formatter.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;

	}

	public static String date2Constellation(Calendar calendar,
			String[] constellationArr) {
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Example: January 10 is month 0, and 10 < 20 moves it to -1, so the code below returns
		// index 11.
		if (day < constellationEdgeDay[month]) {
			month = month - 1;
		}
		if (month >= 0) {
			return constellationArr[month];
		}
		// default to return 魔羯

		return constellationArr[11];
	}
}
