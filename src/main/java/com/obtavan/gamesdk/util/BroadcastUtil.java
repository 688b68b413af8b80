/*
 * sendBroadcast sends an Intent at once. sendBroadcastDelayed wraps the Intent in a PendingIntent
 * with request code 0 and schedules it with AlarmManager.
 */
package com.obtavan.gamesdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 全局广播（清单里的接收者和 registerReceiver 都能收到）
 */
public class BroadcastUtil {

	public static void sendBroadcast(Context context, Intent intent) {
		context.sendBroadcast(intent);
	}

	/**
	 * 用闹钟在 delay 毫秒后发广播，进程不在也会发；同一 action 的后一个替换前一个
	 */
	public static void sendBroadcastDelayed(Context context, Intent intent, long delay) {
		// FLAG_UPDATE_CURRENT reuses the PendingIntent of an equal Intent and replaces its extras,
		// so a second call sends the newer extras.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device. A
		// delay of 0 or less fires as soon as possible.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pi);
	}
}
