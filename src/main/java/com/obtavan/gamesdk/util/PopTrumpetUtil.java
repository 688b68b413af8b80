/*
 * Shows a one-line scrolling banner in an overlay window near the top of the screen through a
 * single shared instance. A static call stores the text and posts SHOW_TOAST to a main-looper
 * handler. doShow then checks that this app owns the top task, attaches the view and starts a
 * SHOW_SCROOL loop that advances the text every 15 ms. The loop ends, and mDestoryer removes the
 * view, once the text reports no next step or QTMIService.isInGame turns false.
 */
package com.obtavan.gamesdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.mi.QTMIService;
import com.obtavan.gamesdk.widget.AutoScrollTextView;

import java.util.List;

/**
 * 悬浮于游戏操作界面上的提示条，类似Toast
 */
public class PopTrumpetUtil {
	private static final String TAG = "PopTrumpetUtil";

	public static final long LENGTH_SHORT = 2000;
	public static final long LENGTH_LONG = 3000;
	public static final long LENGTH_EXTRA_LONG = 5000;
	private final int SHOW_TOAST = 900;
	private final int SHOW_SCROOL = 902;

	private static final int TOAST_TYPE_NORMAL = 0;
	private static PopTrumpetUtil trumpet = null;
	private WindowManager mWindowMgr;
	private LayoutParams mParams;
	private View mContentView;
	AutoScrollTextView mAutoScrollTextView;
	Context ctx;
	CharSequence showText;
	long duration;

	/**
	 * Bound to the main looper so window changes run on the UI thread, whichever thread calls
	 * show.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TOAST:
				doShow(showText, duration * 10);
				break;
			case SHOW_SCROOL:
					if (mAutoScrollTextView != null) {
						// Each step re-posts itself 15 ms later, so the text moves about 66 steps
						// a second until onDrawNextStep returns false.
						if (mAutoScrollTextView.onDrawNextStep() == true
								&& QTMIService.isInGame) {
							mHandler.sendMessageDelayed(
									mHandler.obtainMessage(SHOW_SCROOL), 15);
						} else
							mHandler.post(mDestoryer);
					}
					break;
			}
		}
	};

	Runnable mDestoryer = new Runnable() {
		public void run() {
			hide();
		}
	};

	public PopTrumpetUtil(Context ctx, int type) {
		LogDebugger.info(TAG, "PopTrumpetUtil " + type);
		this.ctx = ctx;
		mWindowMgr = (WindowManager) ctx.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mParams = new LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mParams.type = LayoutParams.TYPE_PHONE;
		mParams.format = PixelFormat.RGBA_8888;
		mParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		mParams.windowAnimations = android.R.style.Animation_Toast;
		// The banner is two thirds of ObtaVan.screenW wide and sits a fifth of screenH from the
		// top: a 1080 by 1920 screen gives width 720 and y 384.
		mParams.width =  ObtaVan.screenW * 2 / 3;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.y = ObtaVan.screenH * 2 / 10;
		initViews(ctx, type);
	}

	private void initViews(Context context, int type) {
		LogDebugger.info(TAG, "initViews " + type);
		mContentView = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "qt_pop_trumpet_layout"),
				null);
			mAutoScrollTextView = (AutoScrollTextView) mContentView
					.findViewById(ResourceUtil.getId(context, "qt_pop_trumpet_scrolltext"));
		
	}

	/**
	 * Text and duration are kept in fields rather than in the message, so a second call made
	 * before the first is handled replaces both.
	 */
	public void show(CharSequence text, long duration) {
		this.showText = text;
		this.duration = duration;
		mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
	}

	public void doShow(CharSequence text, long duration) {
		if (!checkInGame()) {
			try {
				mHandler.post(mDestoryer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// The view is added only when setShowText accepts the text; pending hides are cancelled
		// first so an earlier banner's mDestoryer cannot remove the new one.
		if (mAutoScrollTextView.setShowText(text.toString())) {
			try {
				mHandler.removeCallbacks(mDestoryer);
				mHandler.sendMessage(mHandler.obtainMessage(SHOW_SCROOL));
				mWindowMgr.addView(mContentView, mParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	protected boolean checkInGame() {
		if (ctx == null) {
			return false;
		}
		try {
			String packageName = ctx.getPackageName();
			ActivityManager activityManager = (ActivityManager) ctx
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager
					.getRunningTasks(1);
			// Uses getRunningTasks(1) and compares the top activity's package with this app's; an
			// empty list or any exception counts as not in game.
			if (!runningTasks.isEmpty())
				if (packageName
						.equals(runningTasks.get(0).topActivity.getPackageName())) {
					return true;
				}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	final void hide() {
		LogDebugger.info(TAG, "hide ");
		try {
			if (mAutoScrollTextView != null)
				mAutoScrollTextView.reset();
			// Removing a view that is not attached throws IllegalArgumentException, which is
			// caught, so hide can be called repeatedly or before any show.
			mWindowMgr.removeView(mContentView);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first caller's context builds the sole instance and later contexts are ignored;
	 * hideAllToast does nothing until that instance exists.
	 */
	private synchronized static PopTrumpetUtil getInstance(Context context) {
		if (trumpet == null) {
			trumpet = new PopTrumpetUtil(context, TOAST_TYPE_NORMAL);
		}
		return trumpet;
	}

	public static void hideAllToast() {
		if (trumpet != null)
			trumpet.hide();
	}

	/**
	 * 显示一个跑马灯
	 * 
	 * @param context
	 * @param resId string Id
	 */
	public static void showTrumpet(Context context, int resId) {
		showTrumpet(context, resId, LENGTH_SHORT);
	}

	/**
	 * @param context
	 * @param resId string Id
	 * @param duration 显示时长(毫秒)
	 */
	public static void showTrumpet(Context context, int resId, long duration) {
		String msg = context.getResources().getString(resId);
		getInstance(context).show(msg, duration);
	}

	/**
	 * 显示一个跑马灯
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showTrumpet(Context context, CharSequence msg) {
		getInstance(context).show(msg, LENGTH_SHORT);
	}

	/**
	 * @param context
	 * @param msg
	 * @param duration 显示时长(毫秒)
	 */
	public static void showToast(Context context, CharSequence msg, long duration) {
		getInstance(context).show(msg, duration);
	}
}
