/*
 * Vibrates the device only when a stored preference allows it, reading the isNeedVibrate flag from
 * default shared preferences on every call and mirroring it in a static field.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class VibrateUtil {

    public static boolean isNeedVibrate = true;

    public static void Vibrate(final Context context, long milliseconds) {
        if (getIsNeedVibrate(context)) {
            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(milliseconds);
        }
    }

    public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
        if (getIsNeedVibrate(context)) {
            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Repeat index 1 loops from the second pattern entry until cancelled; -1 plays the
            // pattern once.
            vib.vibrate(pattern, isRepeat ? 1 : -1);
        }
    }

    public static void setIsNeedVibrate(Context context,boolean isVibrate) {
        VibrateUtil.isNeedVibrate = isVibrate;
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sp.putBoolean("isNeedVibrate", VibrateUtil.isNeedVibrate);
        // commit writes the preference before returning.
        sp.commit();
    }

    public static boolean getIsNeedVibrate(final Context context) {
        // Defaults to true when nothing is stored, and overwrites the static field on each read.
        VibrateUtil.isNeedVibrate =PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isNeedVibrate", true);
        return VibrateUtil.isNeedVibrate;
    }
}
