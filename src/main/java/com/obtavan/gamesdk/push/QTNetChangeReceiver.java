/*
 * Listens for connectivity broadcasts, checks whether any network reports CONNECTED, and stores
 * the answer in the static isConnected flag. When a connection is found, it broadcasts a
 * quick-restart request tagged with this app's package after a 2000 ms delay. When none is found,
 * it only clears the flag.
 */
package com.obtavan.gamesdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.LogDebugger;

public class QTNetChangeReceiver extends BroadcastReceiver {
	/**
	 * Holds the last result seen by onReceive. It is static so other code can read it without a
	 * receiver instance.
	 */
	public static boolean isConnected = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean success = false;

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos;
		if (manager != null && (infos = manager.getAllNetworkInfo()) != null) {
			// The loop stops at the first CONNECTED entry. A null manager or a null array leaves
			// success false, which counts as offline.
			for (int i = 0; i < infos.length && !success; i++) {
				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
					success = true;
				}
			}
		}

		LogDebugger.info("GSNetChangeReceiver", "onReceive " + success
				+ " isStop " + QTPushService.isStop);

		if (success) {
			isConnected = true;
			Intent pIntent = new Intent(QTPushConfig.PUSH_ACTION_QUICK_RESTART);
			pIntent.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE,
					context.getPackageName());
			BroadcastUtil.sendBroadcastDelayed(context, pIntent, 2 * 1000);
		} else {
			isConnected = false;
		}
	}
}
