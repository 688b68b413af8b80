/*
 * Robolectric tests for QTRankPageActivity in both its native and its web mode. setUp starts
 * QTTestHost and registers a bare Activity as the game. login() then drives the SDK's code request
 * and bind calls against QTServer, stores the decrypted user fields through ObtaVan.setLoginInfo,
 * and fetches the SDK configs, optionally removing the rank web entry so the tab renders natively.
 * Tests open the tab with openRank, find views by resource name through ResourceUtil, and use
 * action() to reach a player's row button by uid. QTTestHost.settle() follows every asynchronous
 * step so requests and posted work finish before assertions; login and action are static and
 * reused by other test classes.
 */
package com.obtavan.gamesdk.activity.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.nineoldandroids.animation.ValueAnimator;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.activity.QTScoreResultActivity;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.ScoreAnimModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rank tab (native mode), built on its own: scores lift the player, around me, PK from a row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTRankPageActivityTest {

	/**
	 * Callback that ignores the SDK's reply, for calls whose effect is checked by other means,
	 * such as started activities or the server log.
	 */
	private final QT_RequestCallback none = new QT_RequestCallback() {
		@Override
		public void callback(Map<String, String> map) {
		}
	};
	/**
	 * The activity the SDK is registered with; score updates start the result screen from it, so
	 * its shadow holds that intent.
	 */
	private Activity game;

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		ObtaVan.registerGame(game, "10000", "portrait", false);
		// Lets the requests sent by registerGame complete before a test logs in.
		QTTestHost.settle();
	}

	/**
	 * Logs the phone's user in through the SDK's calls, keeps the login as the login dialog does, and
	 * keeps the configs without the rank web page (the native rank tab).
	 */
	public static void login(final Activity act, final String phone) throws Exception {
		login(act, phone, true);
	}

	/**
	 * nativeRank false keeps the configs exactly as served, which the web mode test needs.
	 */
	static void login(final Activity act, final String phone, final boolean nativeRank) throws Exception {
		ObtaVan.setUpdateing(false);
		QT_RequestCallback bound = new QT_RequestCallback() {
			@Override
			public void callback(Map<String, String> map) {
				// The same callback serves both qt_getCode and qt_loginBind; a reply with no data
				// entry is skipped, so only a reply carrying the encrypted payload changes the
				// stored login.
				if (map.get("data") == null)
					return;
				try {
					// The payload is 3DES-decrypted with Config.RANDOM_KEY into JSON; name and
					// face sit inside the nested userdata object, hence the two-level getValue
					// calls.
					String d = DESUtil.des3decrypt(map.get("data"), Config.RANDOM_KEY);
					LoginInfoModel info = ObtaVan.getLoginInfo(act);
					info.setPhone(phone);
					info.setAutokey(JsonUtils.getValue(d, "autokey"));
					info.setIsreg(JsonUtils.getValue(d, "isreg"));
					info.setUserid(JsonUtils.getValue(d, "userid"));
					info.setIslead(JsonUtils.getValue(d, "islead"));
					info.setUsername(JsonUtils.getValue(JsonUtils.getValue(d, "userdata"), "name"));
					info.setUserface(JsonUtils.getValue(JsonUtils.getValue(d, "userdata"), "face"));
					info.setIstui(JsonUtils.getValue(d, "istui"));
					info.setUcode(JsonUtils.getValue(d, "ucode"));
					// Storing the updated model is what later SDK calls in these tests read back
					// through getLoginInfo.
					ObtaVan.setLoginInfo(act, info);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		ObtaVan.qt_getCode(act, bound, phone);
		QTTestHost.settle();
		// Uses the code QTServer issued for this phone in the previous request, so the bind
		// succeeds.
		ObtaVan.qt_loginBind(act, bound, phone, QTServer.getCode(phone));
		QTTestHost.settle();
		new QTPostRequest(RequestConstant.getSdkConfigsUrl(), "") {
			@Override
			protected void onSuccess(Map data) {
				String conf = (String) data.get("data");
				// In native mode the regex replaces a conf5 object whose only member is a rank
				// object without nested braces, e.g. "conf5":{"rank":{"url":"x"}} becomes
				// "conf5":{}; if the text does not match, the config is stored unchanged.
				if (nativeRank)
					conf = conf.replaceAll("\"conf5\":\\{\"rank\":\\{[^}]*\\}\\}", "\"conf5\":{}");
				ObtaVan.setSdkConfig(act, conf);
			}
		}.run();
	}

	private QTRankPageActivity openRank() throws Exception {
		// setup() runs the activity through create, start and resume; the settle after it lets the
		// rank request fill the list.
		QTRankPageActivity rank = Robolectric.buildActivity(QTRankPageActivity.class).setup().get();
		QTTestHost.settle();
		return rank;
	}

	private static List<String> texts(Activity act) {
		List<String> out = new ArrayList<String>();
		// Gathers the texts of the whole window tree into a fresh list, so index comparisons
		// reflect order on screen as QTTestHost.texts walks it.
		QTTestHost.texts(act.getWindow().getDecorView(), out);
		return out;
	}

	/** The action button of a player's rank row (its tag is the player's uid). */
	public static View action(View v, String uid) {
		// Depth-first search returning the first match; a view with a null tag never matches
		// because the uid is the receiver of equals, and null is returned when nothing matches.
		if (v.getId() == ResourceUtil.getId(v.getContext(), "qt_btn_rank_action") && uid.equals(v.getTag()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = action(((ViewGroup) v).getChildAt(i), uid);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void scoreLiftsUserPastSeededPlayer() throws Exception {
		// The logged-in player starts third of the seeded players.
		login(game, "13800000003"); // 老王: 80, third behind 阿花 300 and 小明 120
		ObtaVan.qt_updateScore(game, none, "2", "100");
		QTTestHost.settle();
		// The second, higher score passes the player ranked second, and the result screen expected
		// next names that overtaken player.
		ObtaVan.qt_updateScore(game, none, "2", "200");
		QTTestHost.settle();

		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(QTScoreResultActivity.class.getName(), next.getComponent().getClassName());
		ScoreAnimModel model = (ScoreAnimModel) next.getSerializableExtra("model");
		assertEquals("小明", model.getUsername());
		ActivityController<QTScoreResultActivity> shown = Robolectric.buildActivity(QTScoreResultActivity.class, next).setup();
		QTScoreResultActivity result = shown.get();
		// Three seconds of main-looper time run the result screen's animations until the endless
		// shine rotation is active.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		QTTestHost.screenshot(result.getWindow().getDecorView(), "target/j6-score-result.png");
		System.out.println("score result: " + texts(result));
		// closed while the shine spins: its endless rotations stop
		assertTrue(ValueAnimator.getCurrentAnimationsCount() > 0);
		// Destroying the result screen must end its endless rotation animators, taking the global
		// animation count back to zero.
		shown.pause().stop().destroy();
		assertEquals(0, ValueAnimator.getCurrentAnimationsCount());

		QTRankPageActivity rank = openRank();
		QTTestHost.screenshot(rank.getWindow().getDecorView(), "target/j6-rank-tab.png");
		List<String> t = texts(rank);
		System.out.println("rank tab: " + t);
		// The logged-in player's name now appearing before the overtaken player's shows the tab
		// reflects the new score.
		assertTrue(t.indexOf("老王") < t.indexOf("小明"));
	}

	@Test
	public void opensBeforeTheConfigsCame() throws Exception {
		login(game, "13800000003");
		// An empty config models opening the tab before the configs arrived; the list must stay
		// empty rather than fail.
		ObtaVan.setSdkConfig(game, "");
		QTRankPageActivity rank = openRank();
		assertTrue(rank.mObjects.isEmpty());
	}

	@Test
	public void myRowTogglesAroundMe() throws Exception {
		login(game, "13800000003");
		QTRankPageActivity rank = openRank();
		// 10003 is the logged-in player's own row, whose button toggles the around-me view.
		Button mine = (Button) action(rank.getWindow().getDecorView(), "10003");
		mine.performClick();
		QTTestHost.settle();
		assertTrue(QTServer.getLog().contains("/v1/user/rank err=0"));
		// The button is looked up again after the request, since the row views may have been
		// replaced.
		mine = (Button) action(rank.getWindow().getDecorView(), "10003");
		assertEquals("看榜单", mine.getText().toString());
	}

	@Test
	public void pkFromRowReachesGameThenResultAfterScore() throws Exception {
		login(game, "13800000003");
		QTRankPageActivity rank = openRank();
		// Another player's row opens the PK dialog, which must state that opponent's score.
		action(rank.getWindow().getDecorView(), "10001").performClick(); // 小明, 120
		QTTestHost.settle();
		Dialog pk = ShadowDialog.getLatestDialog();
		List<String> t = new ArrayList<String>();
		QTTestHost.texts(pk.getWindow().getDecorView(), t);
		assertTrue(t.toString(), t.contains("小明的成绩：120分，超过即胜"));
		pk.findViewById(ResourceUtil.getId(rank, "qt_pk_btn")).performClick();
		QTTestHost.settle();
		// Confirming the PK sets the SDK's PK data to the fight page under QTServer's URL.
		assertEquals(QTServer.getUrl() + "/web/pk/p/1", ObtaVan.qt_getPKData());

		// A score of 150 beats the opponent's 120, and the latest dialog then shows both scores.
		ObtaVan.qt_updateScore(game, none, "2", "150");
		QTTestHost.settle();
		t.clear();
		QTTestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), t);
		assertTrue(t.toString(), t.contains("分:150") && t.contains("对手分:120"));
	}

	@Test
	public void pkWithNoModesCreatesNothing() throws Exception {
		login(game, "13800000003");
		QTRankPageActivity rank = openRank();
		// a rank the server has no PK modes for: the dialog opens with none to pick
		Method showPK = BaseActivity.class.getDeclaredMethod("doShowPK", String.class, String.class);
		showPK.setAccessible(true);
		showPK.invoke(rank, "10001", "9");
		QTTestHost.settle();
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(rank, "qt_pk_btn")).performClick();
		QTTestHost.settle();
		assertFalse(QTServer.getLog().toString(), QTServer.getLog().toString().contains("/v1/fight/pkcreate"));
	}

	@Test
	public void volumeKeyGoesOnToSystem() throws Exception {
		login(game, "13800000003");
		QTRankPageActivity rank = openRank();
		// Returning false for a volume key lets the system handle it instead of the tab consuming
		// it.
		assertFalse(rank.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void webModeLoadsConfiguredPageWithBridge() throws Exception {
		login(game, "13800000003", false);
		QTRankPageActivity rank = openRank();
		WebView web = (WebView) rank.findViewById(ResourceUtil.getId(rank, "qt_rank_web"));
		assertEquals(View.VISIBLE, web.getVisibility());
		// The web view is shown and loads the configured rank page under QTServer's URL.
		assertEquals(QTServer.getUrl() + "/web/rank", shadowOf(web).getLastLoadedUrl());
		// openBrowser must hand the link to an ACTION_VIEW intent carrying the same URL.
		rank.openBrowser(QTServer.getUrl() + "/web/user/g/0/c/0/u/10002"); // the page's link to a player
		Intent view = shadowOf(rank).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(QTServer.getUrl() + "/web/user/g/0/c/0/u/10002", view.getDataString());
	}
}
