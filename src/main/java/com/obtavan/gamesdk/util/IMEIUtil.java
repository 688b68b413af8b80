/*
 * Reads device identifiers (the IMEI through TelephonyManager and ANDROID_ID) and caches each one
 * in a static field after the first successful read. Combined ids are built from the two values.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Random;

public class IMEIUtil {

	/**
	 * If getDeviceId returns null, the cache stays null, so the next getImei(Context) asks the
	 * system again.
	 */
	private static String imei = null;
	private static String android_id = null;

	public static String getImei(Context context) {
		if (imei != null) {
			return imei;
		} else {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				imei = telephonyManager.getDeviceId();
				return imei;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static void initImei(Context context) {
		getImei(context);
	}

	/**
	 * Reads only the cache; this stays empty until initImei or getImei(Context) has stored a
	 * value.
	 */
	public static String getImei() {
		if (imei == null) {
			return "";
		} else {
			return imei;
		}
	}

	public static String getAndroidId(Context context) {
		if (android_id != null) {
			return android_id;
		} else {
			try {
				// Appending "" turns a null ANDROID_ID into the text "null", and that text is then
				// cached.
				android_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID)
						+ "";
				return android_id;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Joins the IMEI, ANDROID_ID and a random number below 1,000,000, then keeps the first 22
	 * characters; with a 15-digit IMEI and a 16-character ANDROID_ID, the random part is cut off
	 * entirely.
	 */
	public static String creatPushClientId(Context context) {

		String pushClientId = getImei(context) + getAndroidId(context);
		Random random = new Random(System.currentTimeMillis());
		pushClientId = pushClientId + random.nextInt(1000000);
		return pushClientId.substring(0, Math.min(22, pushClientId.length()));
	}

	public static String getSimId(Context context) {
		String simId = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if ((simId = tm.getSimSerialNumber()) == null) {
				simId = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return simId;
	}

	public static String getDeviceIdAndroidId(Context context) {

		// When a lookup fails, its part is empty, leaving just the dash on that side.
		return getImei(context) + "-" + getAndroidId(context);
	}
}
