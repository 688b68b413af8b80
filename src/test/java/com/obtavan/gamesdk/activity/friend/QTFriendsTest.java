/*
 * Exercises friend requests, the new-friends list, the friends page and the contacts screen. It
 * also provides the static helpers the other social tests import: start resets the SDK and loads
 * the configs, login signs in by phone through the SDK's calls, open builds a screen with extras,
 * and rows, texts and column read a list by running its adapter's getView. Every helper that may
 * send requests ends with settle, which runs QTTestHost.settle and then advances the main looper
 * by 300 ms, so callers can assert right away. The Contacts provider is registered under the
 * contacts authority in setUp and returns whatever rows the test has stored.
 */
package com.obtavan.gamesdk.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.activity.QTFindFriendListActivity;
import com.obtavan.gamesdk.activity.QTInviteListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.QTActivityIdManager;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.ImageLoaderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Friends: requests, the new-friends list, the friends page and the contacts screen, each screen
 * built with the extras its caller puts. Its static helpers serve the other social tests too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTFriendsTest {


	/** The address book the contacts screen reads (the test's stand-in for the device's). */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so every Contacts instance serves the same rows. It is not reset between tests,
		 * so a test that reads contacts assigns it first. Each row must match the caller's
		 * projection in column count and order, because MatrixCursor.addRow rejects a row of the
		 * wrong length.
		 */
		static String[][] rows = {};

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded, so the resolver will route queries
			// to it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns come from the caller's projection, and uri, selection, args and order are
			// ignored, so every query returns all stored rows in array order.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows)
				c.addRow(r);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not kept: insert returns null, and delete and update report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		start();
		// Registered under ContactsContract.AUTHORITY after start, so the new application's
		// content resolver sends the contacts screen's queries here.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void requestAcceptedFromNewFriendsShowsInBothLists() throws Exception {
		// 老王 finds 阿花 in his address book and invites her
		Contacts.rows = new String[][] { { "花花", "138 0000 0002" } };
		login("13800000003");
		// The contacts screen is opened with the type extra its caller puts.
		Activity find = open(QTFindFriendListActivity.class, new Intent().putExtra("type", 0));
		View row = rows(find, "qt_pull_refresh_list").get(0);
		// The first row's action button sends the invite; settling lets the request reach the
		// server before the user is switched.
		row.findViewById(ResourceUtil.getId(app(), "qt_btn_item_func")).performClick();
		settle();

		// 阿花 accepts it from her new-friends list
		login("13800000002");
		Activity invites = open(QTInviteListActivity.class, new Intent());
		row = rows(invites, "qt_pull_refresh_swiplist").get(0);
		// A row's visible texts in view order: the swipe delete label, the nickname line, the
		// request message and the action button.
		assertEquals("[删除, 昵称：老王, 我是老王, 接受]", texts(row).toString());
		row.findViewById(ResourceUtil.getId(app(), "qt_btn_item_func")).performClick();
		settle();
		// The rows are rebuilt from the adapter, so the accepted request now shows its new label.
		assertEquals("[删除, 昵称：老王, 我是老王, 已接受]", texts(rows(invites, "qt_pull_refresh_swiplist").get(0)).toString());

		// both friends pages list the other, sorted by pinyin
		assertEquals("[老王, 小明]", column(friendsPage(), "qt_swiplist", "qt_txt_sort_title").toString());
		login("13800000003");
		Activity page = friendsPage();
		shot(page, "friends");
		assertEquals("[阿花, 小明]", column(page, "qt_swiplist", "qt_txt_sort_title").toString());
	}

	@Test
	public void contactsAreMatchedToPlayersByPhoneAndUploadedOnlyWhenChanged() throws Exception {
		// Three contacts with numbers in different formats.
		Contacts.rows = new String[][] { { "老同学", "13800000001" }, { "阿花", "138-0000-0002" },
				{ "房东", "13900000009" } };
		login("13800000003");
		Activity find = open(QTFindFriendListActivity.class, new Intent().putExtra("type", 0));
		// the friend is marked, the other player can be invited, the landlord plays nothing
		assertEquals("[你们已经是好友, 小明, 老同学, 邀请, 阿花, 阿花]", texts(find, "qt_pull_refresh_list").toString());
		// A second open with the same address book; the upload count below checks that it sent
		// nothing new.
		open(QTFindFriendListActivity.class, new Intent().putExtra("type", 0));
		int uploads = 0;
		// QTServer.getLog lists every call the server took during this test, so counting entries
		// that start with the upload path counts uploads.
		for (String call : QTServer.getLog())
			if (call.startsWith("/v1/find/contact/upload"))
				uploads++;
		assertEquals(1, uploads);
	}

	@Test
	public void friendSwipedOpenIsDeletedOnceConfirmed() throws Exception {
		login("13800000001");
		Activity page = friendsPage();
		ListView list = (ListView) page.findViewById(ResourceUtil.getId(app(), "qt_swiplist"));
		// getChildAt counts the laid-out visible rows, which setup has already measured; child 1
		// is the row checked just below.
		View row = list.getChildAt(1);
		assertEquals("老王", ((TextView) row.findViewById(ResourceUtil.getId(app(), "qt_txt_sort_title"))).getText());
		// a finger slides the row left: its front opens over Delete
		float x = row.getWidth() * 0.8f, y = row.getTop() + row.getHeight() * 0.75f;
		// All events share one down time t and are spaced 10 ms apart, ending with the release at
		// t + 120.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 250, y, 0));
		// A negative translationX means the row's front has slid left to uncover Delete.
		assertTrue(row.findViewById(ResourceUtil.getId(app(), "qt_swipe_front")).getTranslationX() < 0);
		row.findViewById(ResourceUtil.getId(app(), "qt_txt_delete")).performClick();
		// Delete asks for confirmation first; qt_date_picker_action2 is the dialog's confirming
		// button.
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(app(), "qt_date_picker_action2")).performClick();
		settle();
		assertEquals("[阿花]", column(page, "qt_swiplist", "qt_txt_sort_title").toString());
	}

	@Test
	public void friendWithoutNicknameIsListedUnderHash() throws Exception {
		// 老王's profile is saved with no nickname
		login("13800000003");
		// The anonymous subclass adds nothing; run is called here directly rather than through
		// QTRequestExecutor, and the body is encrypted with the logged-in session's key.
		new QTPostRequest(RequestConstant.getUserUpdateUrl(), DESUtil.des3encrypt("nickname=", Config.RANDOM_KEY)) {
		}.run();
		login("13800000001");
		// The friend without a nickname has an empty title and is listed ahead of the other
		// friend.
		assertEquals("[, 阿花]", column(friendsPage(), "qt_swiplist", "qt_txt_sort_title").toString());
	}

	/** The friends page, built as the panel's settings icon builds it. */
	static Activity friendsPage() throws Exception {
		return open(QTFriendsPageActivity.class, new Intent());
	}

	// ---- helpers of the social tests ----

	/** This test's application (a new one for each test). */
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Fresh stand-in and toast, a portrait panel size, UIL, and the configs the panel stores before a tab opens. */
	public static void start() throws Exception {
		// QTTestHost.start runs first so that every later call acts on this test's new
		// application.
		QTTestHost.start();
		ObtaVan.QTScreenOrientation = "portrait";
		ObtaVan.initLayoutWH(app());
		ImageLoaderUtil.init(app());
		// Same config request the panel makes; onSuccess stores the raw data string, which the
		// tabs read when they build their rows.
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getSdkConfigsUrl(), "") {
			@Override
			protected void onSuccess(Map map) {
				ObtaVan.setSdkConfig(app(), (String) map.get("data"));
			}
		});
		// Settling here means the configs are stored before any screen is opened.
		settle();
	}

	/** Logs in through the SDK's own calls and stores the login as the login dialog does. */
	public static void login(String phone) throws Exception {
		// Key and token are cleared so no earlier login's session carries into this one; the login
		// callback then decrypts with whatever key the SDK's own calls leave in Config.RANDOM_KEY.
		Config.RANDOM_KEY = "";
		Config.TOKEN = "";
		// The code request's reply is ignored; the code is read from QTServer.getCode when
		// binding.
		ObtaVan.qt_getCode(app(), m -> { }, phone);
		settle();
		ObtaVan.qt_loginBind(app(), m -> {
			try {
				// The data field is DES3-encrypted with the session key, and userdata is itself a
				// JSON string nested inside it.
				String data = DESUtil.des3decrypt(m.get("data"), Config.RANDOM_KEY);
				String user = JsonUtils.getValue(data, "userdata");
				LoginInfoModel info = new LoginInfoModel();
				info.setPhone(phone);
				info.setUserid(JsonUtils.getValue(data, "userid"));
				info.setIstui(JsonUtils.getValue(data, "istui"));
				info.setUsername(JsonUtils.getValue(user, "name"));
				info.setUserface(JsonUtils.getValue(user, "face"));
				// Stored the way the login dialog stores it, so screens that read the login info
				// see this user.
				ObtaVan.setLoginInfo(app(), info);
			} catch (Exception e) {
				// The callback cannot throw checked exceptions, so failures are rethrown unchecked
				// instead of being swallowed.
				throw new RuntimeException(e);
			}
		}, phone, QTServer.getCode(phone));
		settle();
	}

	/** The panel as the game opens it for a logged-in user (QTMainActivity, its first tab embedded). */
	public static QTMainActivity panel() throws Exception {
		// as QTMainActivityTest: no stack left from an earlier panel
		QTActivityIdManager.getInstance().clearList();
		// setup runs the activity through create, start and resume; settling then answers the
		// requests the panel sends as it opens.
		QTMainActivity main = Robolectric.buildActivity(QTMainActivity.class).setup().get();
		settle();
		return main;
	}

	/** Taps a tab of the panel's tab bar and returns the screen it embeds. */
	public static Activity tab(QTMainActivity main, String tag) throws Exception {
		// Tabs are found by view tag inside the tab bar, such as tab4 or tab5.
		main.findViewById(ResourceUtil.getId(app(), "qt_main_tabbar")).findViewWithTag(tag).performClick();
		settle();
		// The panel embeds each tab's screen through LocalActivityManager, so its current activity
		// is the one just opened.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a row of a list as a person would (ListView.performItemClick). */
	public static void tap(Activity a, String listId, int index) throws Exception {
		// The id must name a PullToRefreshListView; anything else fails the cast.
		ListView lv = (ListView) ((PullToRefreshListView) a.findViewById(ResourceUtil.getId(app(), listId))).getRefreshableView();
		// index counts data rows only, so header views are added to get the adapter position: with
		// one header, index 1 is position 2.
		int pos = lv.getHeaderViewsCount() + index;
		// The row view is made fresh by the adapter rather than taken from the screen, and the
		// item id comes from the list, as with a real click.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
		settle();
	}

	/** Builds a screen with its extras and waits for its requests. */
	public static <T extends Activity> T open(Class<T> c, Intent extras) throws Exception {
		// setClass sets the component on the caller's own intent, keeping its extras.
		T a = Robolectric.buildActivity(c, extras.setClass(app(), c)).setup().get();
		settle();
		return a;
	}

	/** QTTestHost.settle, then 300 ms of the clock (frames; Request.run posts its "hide progress" 200 ms late). */
	public static void settle() throws Exception {
		QTTestHost.settle();
		// Advancing the clock 300 ms runs delayed tasks too, including the hide posted 200 ms
		// after a request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The rows of the list with that id (a pull-to-refresh list or a plain one), as its adapter makes them. */
	public static List<View> rows(Activity a, String listId) {
		View v = a.findViewById(ResourceUtil.getId(app(), listId));
		// A pull-to-refresh list wraps its ListView, so the inner list is used; any other view is
		// cast as a plain ListView.
		ListView lv = v instanceof PullToRefreshListView ? (ListView) ((PullToRefreshListView) v).getRefreshableView()
				: (ListView) v;
		List<View> out = new ArrayList<View>();
		// Positions skip headers and footers: with 5 items, 1 header and 1 footer, positions 1 to
		// 3 are read.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			out.add(lv.getAdapter().getView(i, null, lv));
		return out;
	}

	/** The visible texts of the rows of a list. */
	public static List<String> texts(Activity a, String listId) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(a, listId))
			QTTestHost.texts(row, out);
		return out;
	}

	/** The text of the view with that id in each row of a list. */
	public static List<String> column(Activity a, String listId, String id) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(a, listId))
			out.add(((TextView) row.findViewById(ResourceUtil.getId(app(), id))).getText().toString());
		return out;
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		QTTestHost.texts(v, out);
		return out;
	}

	/** Saves a screenshot of the screen to target/j7_NAME.png. */
	public static void shot(Activity a, String name) throws Exception {
		// The path is relative to the working directory and prefixed j7_; the image is only
		// written, never compared.
		QTTestHost.screenshot(a.getWindow().getDecorView(), "target/j7_" + name + ".png");
	}
}
