/*
 * Stores and reads single string, boolean and int values in SharedPreferences. The three-argument
 * methods use the app's default preferences file, and the four-argument string pair uses a named
 * private file. Setters write through an editor and commit synchronously. They return without
 * writing when the context, key or string value is null. Getters fall back to a default, and every
 * exception is printed and swallowed, so callers never see a failure.
 */
package com.obtavan.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SPUtil {
	public static final String SP_URL_NAME = "qt_sp_url_name";

	public static void setSP(Context context, String key, String value) {
		if (context == null || key == null || value == null) {
			return;
		}

		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = pref.edit();
			editor.putString(key, value);
			// commit() writes to storage before returning, on the calling thread, and its boolean
			// result is not checked.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null context, key or init returns "" rather than init, so getSP(ctx, "k", null) gives ""
	 * even when "k" is stored.
	 */
	public static String getSP(Context context, String key, String init) {
		if (context == null || key == null || init == null) {
			return "";
		}

		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// An absent key yields init. If the key holds a non-string value, the exception is
			// caught and init is returned.
			return pref.getString(key, init);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return init;
	}

	public static void setSP(Context context, String key, boolean value) {
		if (context == null || key == null) {
			return;
		}

		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = pref.edit();
			editor.putBoolean(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null context or key returns false whatever init is, unlike the int getter below, which
	 * returns init.
	 */
	public static boolean getSP(Context context, String key, boolean init) {
		if (context == null || key == null) {
			return false;
		}

		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			return pref.getBoolean(key, init);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return init;
	}

	public static void setSP(Context context, String key, int value) {
		if (context == null || key == null) {
			return;
		}

		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = pref.edit();
			editor.putInt(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null input returns init here, so getSP(null, "k", 5) gives 5.
	 */
	public static int getSP(Context context, String key, int init) {
		if (context == null || key == null) {
			return init;
		}

		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			return pref.getInt(key, init);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return init;
	}

	/**
	 * spName selects a separate file, so values written here are not visible through the
	 * default-file getters above.
	 */
	public static void setSP(Context context, String spName, String key, String value) {
		if (context == null || key == null || value == null || spName == null) {
			return;
		}

		try {
			// MODE_PRIVATE lets only the calling app read and write this file.
			SharedPreferences pref = context.getSharedPreferences(spName, Activity.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSP(Context context, String spName, String key, String init) {
		if (context == null || key == null || init == null || spName == null) {
			return "";
		}

		try {
			SharedPreferences pref = context.getSharedPreferences(spName, Activity.MODE_PRIVATE);
			return pref.getString(key, init);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return init;
	}
}
