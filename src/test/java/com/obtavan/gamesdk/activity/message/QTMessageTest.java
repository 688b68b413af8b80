/*
 * Tests the messages tab, the notice list, the private message list and the reply screen, using
 * QTFriendsTest's static helpers so screens are built with their extras and settled against
 * QTServer. setUp logs in one seeded account before every test. The reply test sends as that
 * account, then logs in as the sender and rebuilds the list so the reply is read back from the
 * server.
 */
package com.obtavan.gamesdk.activity.message;

import static com.obtavan.gamesdk.activity.friend.QTFriendsTest.column;
import static com.obtavan.gamesdk.activity.friend.QTFriendsTest.login;
import static com.obtavan.gamesdk.activity.friend.QTFriendsTest.open;
import static com.obtavan.gamesdk.activity.friend.QTFriendsTest.panel;
import static com.obtavan.gamesdk.activity.friend.QTFriendsTest.rows;
import static com.obtavan.gamesdk.activity.friend.QTFriendsTest.settle;
import static com.obtavan.gamesdk.activity.friend.QTFriendsTest.shot;
import static com.obtavan.gamesdk.activity.friend.QTFriendsTest.tab;
import static com.obtavan.gamesdk.activity.friend.QTFriendsTest.tap;
import static com.obtavan.gamesdk.activity.friend.QTFriendsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obtavan.gamesdk.activity.QTInviteListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.friend.QTFriendsTest;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The messages tab, the message list and the reply, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTMessageTest {

	/**
	 * Each test gets a new application, so ids and stored values belong to this test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		QTFriendsTest.start();
		login("13800000002");
	}

	@Test
	public void tabListsTheKindsWithUnreadOnesFirst() throws Exception {
		// An unread count of 2 is stored under this key before the tab is built, so the tab reads
		// it when it makes its rows.
		SPUtil.setSP(app, "KEY_MSG_MSG_NUM", 2);
		Activity tab = open(QTMsgPageActivity.class, new Intent());
		shot(tab, "messages_tab");
		List<String> titles = column(tab, "qt_pull_refresh_list", "qt_txt_item_title");
		assertEquals("[私信, PK记录, 通知, 邀请回答, 我的提问, 好友动态, 新的朋友]", titles.toString());
		List<View> rows = rows(tab, "qt_pull_refresh_list");
		assertTrue(texts(rows.get(0)).contains("周末一起PK吗？"));
		// Row 0 shows its unread flag, while row 2's flag is hidden with INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, flag(rows.get(0)));
		assertEquals(View.INVISIBLE, flag(rows.get(2)));
	}

	@Test
	public void noticesListNewestFirst() throws Exception {
		Activity notices = open(QTNoticeListActivity.class, new Intent().putExtra("title", "通知"));
		assertEquals("[周末双倍积分, 欢迎来到游戏社区]",
				column(notices, "qt_pull_refresh_list", "qt_txt_notice_title").toString());
		assertEquals("本周末所有得分双倍计算。",
				column(notices, "qt_pull_refresh_list", "qt_txt_notice_body").get(0));
	}

	@Test
	public void tabEmbedsInThePanelAndNewFriendsOpensTheRequests() throws Exception {
		QTMainActivity main = panel();
		// tab4 is the panel's messages tab.
		Activity tab = tab(main, "tab4");
		shot(main, "panel_messages");
		assertTrue(tab instanceof QTMsgPageActivity);
		// Index 6 is the last row, 新的朋友 in the order asserted by the first test.
		tap(tab, "qt_pull_refresh_list", 6);
		// The requests screen opens inside the panel, so it becomes the panel's current local
		// activity.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof QTInviteListActivity);
	}

	@Test
	public void replyToAMessageReachesItsSender() throws Exception {
		Activity list = open(QTMsgListActivity.class, new Intent().putExtra("title", "私信").putExtra("type", "0"));
		// subList(1, 3) skips the row's first text and keeps the sender's nickname and the
		// message.
		assertEquals("[小明, 周末一起PK吗？]", texts(rows(list, "qt_pull_refresh_list").get(0)).subList(1, 3).toString());

		// the row opens the reply screen with the message (QTMsgListActivity.onItemClick)
		Object msg = ((QTMsgListActivity) list).mObjects.get(0);
		Activity send = open(QTMsgSendActivity.class,
				new Intent().putExtra("title", "私信").putExtra("msg", (java.io.Serializable) msg));
		((EditText) send.findViewById(id("qt_edit_content"))).setText("好啊&晚上见");
		send.findViewById(id("qt_btn_send")).performClick();
		settle();
		assertTrue(send.isFinishing());

		// Logging in as the message's sender switches the session, so the rebuilt list is that
		// user's inbox.
		login("13800000001");
		list = open(QTMsgListActivity.class, new Intent().putExtra("title", "私信").putExtra("type", "0"));
		assertEquals("[阿花, 好啊&晚上见]", texts(rows(list, "qt_pull_refresh_list").get(0)).subList(1, 3).toString());
	}

	private int flag(View row) {
		// Reads the visibility of the row's unread flag image.
		return row.findViewById(id("qt_item_img_flag")).getVisibility();
	}

	private int id(String name) {
		return ResourceUtil.getId(app, name);
	}
}
