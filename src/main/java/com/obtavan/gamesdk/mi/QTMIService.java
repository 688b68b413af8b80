/*
 * Android service that, while the static isMIShow is true, creates the view through
 * QTMIViewManager.initMI and starts a timer. Every 1.5 s the timer checks whether the top running
 * task belongs to this package. It updates the static isInGame flag and tells
 * QTMIViewManager.checkMIState whether the app is in front. When the app leaves the front, it also
 * removes the QTGSPayMIUtils UI if that class can be loaded. onDestroy clears isMIShow, removes
 * the view and cancels the timer.
 */
package com.obtavan.gamesdk.mi;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obtavan.gamesdk.a.extend.gs.QTGSPayMIUtils;
import com.obtavan.gamesdk.util.LogDebugger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QTMIService extends Service {
	final String TAG = "QTMIService";

	/**
	 * Static, so the foreground state is shared beyond this service instance.
	 */
	public static boolean isInGame = false;
	public boolean isInGame1 = false;
	public boolean isInGame2 = false;
	public boolean isInGame3 = false;
	public static boolean isMIShow = false;
	Timer timer;
	TimerTask timerTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogDebugger.info(TAG, "onStartCommand " + isMIShow + " " + QTMIViewManager.needShow);
		// When not shown, no view or timer is created.
		if (isMIShow) {
			createView();
			initTimer();
			return super.onStartCommand(intent, flags, startId);
		}
		// START_STICKY_COMPATIBILITY does not guarantee onStartCommand is called again after the
		// service is killed.
		return START_STICKY_COMPATIBILITY;
	}

	private void initTimer() {
		// a second start replaces the timer, so the earlier one is stopped first
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// Periodically checks whether this app's task is in the foreground
		timerTask = new TimerTask() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				if (!isMIShow) {
					return;
				}
				boolean isOnTop = false;
				try {
					ActivityManager am = (ActivityManager) getBaseContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
					String packageName = getPackageName();
					List<RunningTaskInfo> lTaskInfo = am.getRunningTasks(1);
					if (lTaskInfo.isEmpty()) {
						return;
					}
					if (packageName.equals(lTaskInfo.get(0).topActivity
							.getPackageName())) {
						isOnTop = true;
					} else {
						isOnTop = false;
					}

					if (isOnTop) {
						isInGame = true;
						// One-tick debounce: the first foreground tick only sets isInGame1, and
						// checkMIState(true) is called from the second consecutive tick on, about
						// 1.5 s later.
						if (isInGame1) {
							QTMIViewManager.checkMIState(true);
						} else {
							isInGame1 = true;
						}
					} else {
						isInGame = false;
						isInGame1 = false;
						isInGame2 = false;
						isInGame3 = false;
						QTMIViewManager.checkMIState(false);

						try {
							// Class.forName throws when the class is absent, and the catch below
							// swallows that, so removeUI runs only when the class loads.
							Class gsClass = Class.forName("com.gamesalad.common.obtavan.GSPayUtils");
							if (gsClass == null)
								return;
							QTGSPayMIUtils.removeUI();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The first check runs 1.5 s after start and then repeats every 1.5 s.
		timer.schedule(timerTask, 1500, 1500);
	}

	private void createView() {
		QTMIViewManager.initMI(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		// Cleared first so that a tick already running returns early instead of acting on a
		// removed view.
		isMIShow = false;
		QTMIViewManager.doRemoveMI();
		try {
			if (timerTask != null) {
				timerTask.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
		} finally {
			// References are nulled even if cancel throws, so a later initTimer starts from a
			// clean state.
			timerTask = null;
			timer = null;
		}
		super.onDestroy();
	}

}
