/*
 * Tests the skin rank screen with a plain Activity as the game, registered as 10000 and logged in
 * through the rank page test's login helper. openSkinRank opens the screen through the SDK with a
 * PK callback that stores the PK data in started. It then builds the activity from the started
 * intent and waits for its loads. The tests drive rows, dialogs and buttons, follow each started
 * intent to the next screen, and assert on the collected texts and the stored PK URL.
 */
package com.obtavan.gamesdk.a.extend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.activity.QTPKResultActivity;
import com.obtavan.gamesdk.activity.rank.QTRankPageActivityTest;
import com.obtavan.gamesdk.callback.QTStartPKCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The skin rank screen the game opens: PK to the game's onStartPK, and the PK records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTSkinRankActivityTest {

	private Activity game;
	private String started;

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
		// A bare Activity is enough as the game, because registerGame is called on it directly.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		ObtaVan.registerGame(game, "10000", "portrait", false);
		QTTestHost.settle();
		// The assertions below rely on this player's place and score in the server data: third,
		// with 80.
		QTRankPageActivityTest.login(game, "13800000003"); // 老王: 80, third
	}

	private QTSkinRankActivity openSkinRank() throws Exception {
		ObtaVan.qt_openSkinRank(game, new QTStartPKCallback() {
			@Override
			public void onStartPK() {
				// qt_getPKData is read inside the callback, so the value captured belongs to the
				// PK that just started.
				started = ObtaVan.qt_getPKData();
			}
		});
		Intent next = shadowOf(game).getNextStartedActivity();
		QTSkinRankActivity skin = Robolectric.buildActivity(QTSkinRankActivity.class, next).setup().get();
		// The one-second idle lets the screen's delayed posts run before settle waits for its
		// requests.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		QTTestHost.settle();
		return skin;
	}

	@Test
	public void pkFromSkinRankStartsGame() throws Exception {
		QTSkinRankActivity skin = openSkinRank();
		QTTestHost.screenshot(skin.getWindow().getDecorView(), "target/j6-skin-rank.png");
		List<String> t = new ArrayList<String>();
		QTTestHost.texts(skin.getWindow().getDecorView(), t);
		System.out.println("skin rank: " + t);
		assertTrue(t.toString(), t.contains("老王") && t.contains("分:80") && t.contains("阿花"));

		// action finds the row action for user 10002. The PK dialog it opens is the latest dialog,
		// and that dialog's PK button starts the game.
		QTRankPageActivityTest.action(skin.getWindow().getDecorView(), "10002").performClick();
		QTTestHost.settle();
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(skin, "qt_pk_btn")).performClick();
		QTTestHost.settle();
		// The game receives the web PK page for PK id 1, and the rank screen closes.
		assertEquals(QTServer.getUrl() + "/web/pk/p/1", started);
		assertTrue(skin.isFinishing());
	}

	@Test
	public void firstTabOfALaterConfigGivesItsUnit() throws Exception {
		// 闯关数 (no PK, so no tab) listed before 单局最高
		String conf = SPUtil.getSP(game, "qt_sdk_configs_json", "");
		// The regex swaps the two objects of conf3 and only works if neither holds nested braces.
		// The screen must then skip the entry without PK and open on the other tab with its score
		// unit.
		ObtaVan.setSdkConfig(game, conf.replaceAll("\"conf3\":\\[(\\{[^}]*\\}),(\\{[^}]*\\})\\]", "\"conf3\":[$2,$1]"));
		QTSkinRankActivity skin = openSkinRank();
		List<String> t = new ArrayList<String>();
		QTTestHost.texts(skin.getWindow().getDecorView(), t);
		assertTrue(t.toString(), t.contains("单局最高") && !t.contains("闯关数") && t.contains("分:80"));
	}

	@Test
	public void addFriendListsInvitablePlayers() throws Exception {
		QTSkinRankActivity skin = openSkinRank();
		skin.findViewById(ResourceUtil.getId(skin, "qt_skin_btn_addf")).performClick();
		Intent next = shadowOf(skin).getNextStartedActivity();
		// The add-friend button starts the list from the skin screen, so its shadow holds the
		// intent.
		QTSkinFindFriendListActivity find = Robolectric.buildActivity(QTSkinFindFriendListActivity.class, next).setup().get();
		QTTestHost.settle();
		List<String> t = new ArrayList<String>();
		QTTestHost.texts(find.getWindow().getDecorView(), t);
		// 老王's friend 小明 is left out; 阿花 may be invited
		assertTrue(t.toString(), t.contains("阿花") && t.contains("邀请") && !t.contains("小明") && !t.contains("老王"));
	}

	@Test
	public void pkListOpensResult() throws Exception {
		QTSkinRankActivity skin = openSkinRank();
		// A PK against user 10001 is started first, and a score of 150 is then reported for it, so
		// one finished PK record exists when the list opens.
		QTRankPageActivityTest.action(skin.getWindow().getDecorView(), "10001").performClick();
		QTTestHost.settle();
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(skin, "qt_pk_btn")).performClick();
		QTTestHost.settle();
		ObtaVan.qt_updateScore(game, new QT_RequestCallback() {
			@Override
			public void callback(Map<String, String> map) {
			}
		}, "2", "150"); // beats 小明's 120
		QTTestHost.settle();

		skin = openSkinRank();
		skin.findViewById(ResourceUtil.getId(skin, "qt_skin_btn_pkresult")).performClick();
		Intent next = shadowOf(skin).getNextStartedActivity();
		QTSkinPKListActivity list = Robolectric.buildActivity(QTSkinPKListActivity.class, next).setup().get();
		QTTestHost.settle();
		ListView rows = ((PullToRefreshListView) list.findViewById(ResourceUtil.getId(list, "qt_pull_refresh_list"))).getRefreshableView();
		// The click position skips the list's header views, so the first real row is clicked; its
		// intent must carry pkid 1.
		shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
		next = shadowOf(list).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("pkid"));
		QTPKResultActivity result = Robolectric.buildActivity(QTPKResultActivity.class, next).setup().get();
		QTTestHost.settle();
		List<String> t = new ArrayList<String>();
		QTTestHost.texts(result.getWindow().getDecorView(), t);
		assertTrue(t.toString(), t.contains("挑战胜利") && t.contains("你以150比120战胜了小明"));
	}
}
