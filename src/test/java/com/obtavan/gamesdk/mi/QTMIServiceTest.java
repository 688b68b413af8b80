/*
 * Runs the floating-ball service the way the system would after the demo game starts, then checks
 * the ball's window, its tap and drag handling, and how it follows the game to the background and
 * back. The tests read QTMIViewManager's static fields (mMark, markParams, state, width, maxRight)
 * directly, as the state the service and the checks share. Time passes only when later idles the
 * main looper, so any timed behaviour of the ball runs only inside a later call.
 */
package com.obtavan.gamesdk.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.activity.QTDemoActivity0;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

/** The floating ball: started by registerGame, shown over the game, a tap opens the panel. */
@RunWith(RobolectricTestRunner.class)
public class QTMIServiceTest {

	Application app;
	/**
	 * Kept so tearDown can destroy the service after each test.
	 */
	ServiceController<QTMIService> ball;

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(QTDemoActivity0.class).setup();
		QTTestHost.settle();
		// the host's part: run the service registerGame asked for
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(QTMIService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1, as a first start of the service would
		// get.
		ball = Robolectric.buildService(QTMIService.class, started).create().startCommand(0, 1);
		// Half a second of looper time lets whatever the service posted on create run before a
		// test looks at the ball.
		later(500);
	}

	@After
	public void tearDown() {
		ball.destroy();
	}

	@Test
	public void ballIsAddedAndTapOpensPanel() throws Exception {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		assertTrue(((ShadowWindowManagerImpl) shadowOf(wm)).getViews().contains(QTMIViewManager.mMark));
		// The ball reads 3 right after start. The tests also see 1 once it is half-hidden at the
		// edge and 2 while another app is on top.
		assertEquals(3, QTMIViewManager.state);

		touch(QTMIViewManager.mMark, MotionEvent.ACTION_DOWN, 10, 10);
		// A DOWN and an UP at the same point with no MOVE in between count as a tap, and the tap
		// starts QTMainActivity.
		touch(QTMIViewManager.mMark, MotionEvent.ACTION_UP, 10, 10);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(QTMainActivity.class.getName(), opened.getComponent().getClassName());

		// half-hidden at the edge 2 s later
		later(3000);
		assertEquals(1, QTMIViewManager.state);
		// Half-hidden means markParams.width is half of the ball's width.
		assertEquals(QTMIViewManager.width / 2, QTMIViewManager.markParams.width);
	}

	/** A drag opens nothing, snaps to the nearer edge and saves the place. */
	@Test
	public void dragSnapsToNearerEdgeAndSavesPlace() throws Exception {
		int y = QTMIViewManager.markParams.y;
		View mark = QTMIViewManager.mMark;
		touch(mark, MotionEvent.ACTION_DOWN, 10, 10);
		// The moves add up to 200 px right and 30 px down from the DOWN point. The 200 px decide
		// the right edge and the 30 px give the y + 30 checked below.
		touch(mark, MotionEvent.ACTION_MOVE, 60, 40);
		touch(mark, MotionEvent.ACTION_MOVE, 210, 40);
		touch(mark, MotionEvent.ACTION_UP, 210, 40);
		later(1000);
		// A drag must not count as a tap, so no activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());
		int right = QTMIViewManager.maxRight - QTMIViewManager.width;
		// The ball snaps flush to the right: x is maxRight less the ball's width.
		assertEquals(right, QTMIViewManager.markParams.x);
		// the saved x only picks the side
		assertTrue(SPUtil.getSP(app, "QTMI_SP_X", -1) > QTMIViewManager.maxRight / 2);
		assertEquals(y + 30, SPUtil.getSP(app, "QTMI_SP_Y", -1));
	}

	/** The foreground poll: gone while another app is on top, half-shown again when the game returns. */
	@Test
	public void ballFollowsTheGameToTheBackgroundAndBack() throws Exception {
		topTask("com.example.other");
		// Each round sleeps in real time and also idles the main looper, so the state can change
		// whichever of the two the foreground check runs on. 50 rounds cap the wait at about 5 s
		// of sleep.
		for (int i = 0; i < 50 && QTMIViewManager.state != 2; i++) {
			Thread.sleep(100);
			later(10);
		}
		assertEquals(2, QTMIViewManager.state);
		// While in the background the ball's window params have width 0.
		assertEquals(0, QTMIViewManager.markParams.width);

		topTask(app.getPackageName());
		for (int i = 0; i < 60 && QTMIViewManager.state != 1; i++) {
			Thread.sleep(100);
			later(100);
		}
		later(500);
		assertEquals(1, QTMIViewManager.state);
		assertEquals(QTMIViewManager.width / 2, QTMIViewManager.markParams.width);
	}

	/**
	 * Makes the shadow ActivityManager report a single running task whose top activity is in pkg.
	 * The manager is taken from the service's own base context, the one the service would query.
	 */
	void topTask(String pkg) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(pkg, pkg + ".Game");
		ActivityManager am = (ActivityManager) ball.get().getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(t));
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the last argument is the meta state.
		// Coordinates are relative to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Moves the main looper's clock forward by ms and runs everything due by then. Anything posted
	 * with a longer delay stays queued.
	 */
	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
