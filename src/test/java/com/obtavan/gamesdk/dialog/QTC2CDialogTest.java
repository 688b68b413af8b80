/*
 * Tests the demo activity's C2C button after a new player logs in through
 * QTRankPageActivityTest.login. The qt_user_istui value in SharedPreferences decides the outcome.
 * In the first test the dialog offers joining; accepting stores "1", then starts QTShowWebActivity
 * on a gate-token URL whose WebViewClient routing is checked. In the second the value is forced to
 * "0" and only a toast results.
 */
package com.obtavan.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.activity.QTDemoActivity0;
import com.obtavan.gamesdk.activity.QTShowWebActivity;
import com.obtavan.gamesdk.activity.rank.QTRankPageActivityTest;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** C2C from the demo's button: join, then the C2C page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTC2CDialogTest {

	@Test
	public void joinFromDemoButtonOpensC2CPage() throws Exception {
		QTTestHost.start();
		QTDemoActivity0 demo = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		QTTestHost.settle();
		QTRankPageActivityTest.login(demo, "13900000009"); // a new player: may join, not joined
		// The click opens the C2C dialog; settling lets the requests behind it finish before the
		// latest dialog is read.
		demo.findViewById(ResourceUtil.getId(demo, "qt_btn_c2c")).performClick();
		QTTestHost.settle();
		Dialog c2c = ShadowDialog.getLatestDialog();
		QTTestHost.screenshot(c2c.getWindow().getDecorView(), "target/j6-c2c.png");
		List<String> t = new ArrayList<String>();
		QTTestHost.texts(c2c.getWindow().getDecorView(), t);
		assertTrue(t.toString(), t.contains("加入推广"));

		// qt_date_picker_action2 is the dialog's join button here.
		c2c.findViewById(ResourceUtil.getId(demo, "qt_date_picker_action2")).performClick();
		QTTestHost.settle();
		// Joining writes "1"; the "0" passed is only the default returned if the key was never
		// written.
		assertEquals("1", SPUtil.getSP(demo, "qt_user_istui", "0"));
		Intent next = shadowOf(demo).getNextStartedActivity();
		assertEquals(QTShowWebActivity.class.getName(), next.getComponent().getClassName());
		// The page is opened through a URL beginning with the gate-token path on QTServer.
		assertTrue(next.getStringExtra("url"), next.getStringExtra("url").startsWith(QTServer.getUrl() + "/auth/gate/token/"));

		// the page has the bridge; its link to another site opens in the system browser, one to the game's site stays
		QTShowWebActivity page = Robolectric.buildActivity(QTShowWebActivity.class, next).setup().get();
		WebView web = (WebView) page.findViewById(ResourceUtil.getId(page, "qt_web_show_url"));
		// The JavaScript bridge must be registered under the name obtavan.
		assertNotNull(shadowOf(web).getJavascriptInterface("obtavan"));
		// The client is called directly: a URL on another host must leave the WebView and go out
		// as a started activity with that data string.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/");
		assertEquals("http://www.example.org/", shadowOf(page).getNextStartedActivity().getDataString());
		// A URL on QTServer's host must instead load inside the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, QTServer.getUrl() + "/web/news/n/1");
		assertEquals(QTServer.getUrl() + "/web/news/n/1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void playerWhoMayNotJoinIsToldSo() throws Exception {
		QTTestHost.start();
		QTDemoActivity0 demo = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		QTTestHost.settle();
		QTRankPageActivityTest.login(demo, "13900000009");
		// Overwrites the value login stored, after login, so the button sees a player who has not
		// joined and may not join.
		SPUtil.setSP(demo, "qt_user_istui", "0"); // neither joined (1) nor may join (2)
		demo.findViewById(ResourceUtil.getId(demo, "qt_btn_c2c")).performClick();
		QTTestHost.settle();
		// The message is read from ToastUtil's static toast through QTLoginDialogTest.toast.
		assertEquals("你暂时不能加入推广", QTLoginDialogTest.toast());
	}
}
