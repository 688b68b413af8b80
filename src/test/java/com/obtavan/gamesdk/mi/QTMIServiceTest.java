package com.obtavan.gamesdk.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.activity.QTDemoActivity0;
import com.obtavan.gamesdk.activity.QTMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The floating ball: started by registerGame, shown over the game, a tap opens the panel. */
@RunWith(RobolectricTestRunner.class)
public class QTMIServiceTest {

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
	}

	@After
	public void tearDown() {
		QTMIViewManager.doRemoveMI();
	}

	@Test
	public void ballIsAddedAndTapOpensPanel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(QTDemoActivity0.class).setup();
		QTTestHost.settle();
		// the host's part: run the service registerGame asked for
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(QTMIService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(QTMIService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		assertTrue(((ShadowWindowManagerImpl) shadowOf(wm)).getViews().contains(QTMIViewManager.mMark));
		assertEquals(3, QTMIViewManager.state);

		tap(QTMIViewManager.mMark);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(QTMainActivity.class.getName(), opened.getComponent().getClassName());

		// snapped to the edge, then half-hidden 2 s later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, QTMIViewManager.state);
		assertEquals(QTMIViewManager.width / 2, QTMIViewManager.markParams.width);
	}

	static void tap(android.view.View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
