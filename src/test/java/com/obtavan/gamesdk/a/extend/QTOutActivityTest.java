/*
 * Drives the exit flow from start to finish under Robolectric. setUp starts the test host and
 * builds the demo game. openExit presses Back on the game, takes the intent the game started, and
 * builds the exit activity from that intent. The tests then click the exit screen's views by
 * resource name and check which activities are finishing and which intent was started next. Every
 * route finishes the exit screen, so each one reopens it through openExit.
 */
package com.obtavan.gamesdk.a.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.activity.QTDemoActivity0;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The exit screen: Back on the game opens it; its buttons quit, go to the forum or return. */
@RunWith(RobolectricTestRunner.class)
public class QTOutActivityTest {

	QTDemoActivity0 game;

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
		game = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		// settle runs after setup so the game's registration requests finish before any test
		// presses Back.
		QTTestHost.settle();
	}

	/** Back → the exit page from the stand-in → "继续退出" finishes the game's activity. */
	@Test
	public void backOpensExitAndContinueQuitsGame() throws Exception {
		QTOutActivity out = openExit();
		WebView web = (WebView) out.findViewById(id(out, "qt_gsout_msg_web"));
		// The expected page URL is built from Config.WEB_DOMAIN and the game id 10000, under which
		// the demo game registers.
		assertEquals(Config.WEB_DOMAIN + "/web/close/g/10000", shadowOf(web).getLastLoadedUrl());

		out.findViewById(id(out, "qt_gsout_action1")).performClick();
		assertTrue(out.isFinishing());
		assertTrue(game.isFinishing());
	}

	/** "去论坛看看" opens the panel, close and the page's openBrowser return to the game. */
	@Test
	public void forumCloseAndBrowserLeaveTheGameRunning() throws Exception {
		QTOutActivity out = openExit();
		out.findViewById(id(out, "qt_gsout_action2")).performClick();
		Intent panel = shadowOf(out).getNextStartedActivity();
		assertEquals(QTMainActivity.class.getName(), panel.getComponent().getClassName());
		assertTrue(out.isFinishing());

		out = openExit();
		out.findViewById(id(out, "qt_gsout_close")).performClick();
		assertTrue(out.isFinishing());

		out = openExit();
		out.openBrowser(Config.WEB_DOMAIN + "/web/game/g/10000/c/0");
		assertEquals(Intent.ACTION_VIEW, shadowOf(out).getNextStartedActivity().getAction());
		assertTrue(out.isFinishing());
		// None of the three routes finishes the game itself, unlike action1 in the test above.
		assertFalse(game.isFinishing());
	}

	QTOutActivity openExit() throws Exception {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// getNextStartedActivity consumes the intent, so each call sees only the intent this Back
		// press started.
		Intent intent = shadowOf(game).getNextStartedActivity();
		QTOutActivity out = Robolectric.buildActivity(QTOutActivity.class, intent).setup().get();
		QTTestHost.settle();
		return out;
	}

	static int id(Activity a, String name) {
		// Views are looked up by resource name at run time through ResourceUtil.
		return ResourceUtil.getId(a, name);
	}
}
