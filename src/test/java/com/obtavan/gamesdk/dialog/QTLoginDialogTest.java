/*
 * Drives QTLoginDialog on the demo activity the way a player would. setUp clears ObtaVan.isLogin
 * and ToastUtil's static toast, since both are static and survive between tests. Helpers find the
 * last shown QTLoginDialog, type and click by resource name, and settle after each step. The
 * LoginCallback records every code, message and map in calls, and tests assert on the last entry:
 * 0 on success, -1 on a wrong code, -100 when back closes the dialog. Covered paths include SMS
 * code login, autokey relogin, friend login, the phone history popup, SMS autofill through a
 * ContentProvider, the land screen and a save that needs login first.
 */
package com.obtavan.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.activity.QTDemoActivity0;
import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The login dialog driven as a player does, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTLoginDialogTest {

	/**
	 * The phone most tests use; SmsInbox also serves the code sent to it.
	 */
	static final String PHONE = "13912345678";

	QTDemoActivity0 game;
	/** What the game's LoginCallback got: code, msg, map. */
	List<Object[]> calls = new ArrayList<Object[]>();
	/**
	 * Calls are appended in arrival order, so lastCall is the newest result.
	 */
	LoginCallback cb = new LoginCallback() {
		@Override
		public void callback(int code, String msg, Map map) {
			calls.add(new Object[] { code, msg, map });
		}
	};

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
		ObtaVan.isLogin = false;
		toastField("toast").set(null, null);
		game = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		QTTestHost.settle();
	}

	/** The login dialog last shown (the progress dialog it shows is skipped). */
	static Dialog login() {
		// Scans all shown dialogs and keeps the last QTLoginDialog, skipping the progress dialogs
		// it shows; returns null if none was shown.
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof QTLoginDialog) {
				found = d;
			}
		}
		return found;
	}

	View view(String id) {
		// Searching the current dialog's decor view lets the same names resolve after the dialog
		// switches screens.
		return login().getWindow().getDecorView().findViewById(ResourceUtil.getId(game, id));
	}

	void type(String id, String text) {
		((TextView) view(id)).setText(text);
	}

	void click(String id) throws Exception {
		view(id).performClick();
		QTTestHost.settle();
	}

	/** Lets the given seconds pass on the main looper (the dialog's delayed steps), then settles. */
	static void later(int seconds) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		QTTestHost.settle();
	}

	/** Phone screen: types the phone and goes on (to the code screen unless friends may help). */
	void enterPhone(String phone, String shot) throws Exception {
		QTTestHost.settle();
		type("qt_edit_login_phone", phone);
		QTTestHost.settle();
		// The enter button must be clickable once a phone is typed.
		assertTrue(view("qt_btn_enter").isClickable());
		if (shot != null) {
			QTTestHost.screenshot(login().getWindow().getDecorView(), shot);
		}
		click("qt_btn_enter");
	}

	/** Code screen: types the code the stand-in sent and logs in. */
	void enterCode(String phone) throws Exception {
		type("qt_edit_login_code", QTServer.getCode(phone));
		click("qt_btn_login");
		// One second of looper time runs the dialog's delayed steps after login before results are
		// read.
		later(1);
	}

	/** The game's way in: the login dialog, phone, SMS code. */
	void logIn(String phone) throws Exception {
		ObtaVan.qt_loginView(game, cb);
		enterPhone(phone, null);
		enterCode(phone);
	}

	Object[] lastCall() {
		// Throws IndexOutOfBoundsException when no call has been recorded.
		return calls.get(calls.size() - 1);
	}

	@Test
	public void loginWithSmsCode() throws Exception {
		ObtaVan.qt_loginView(game, cb);
		enterPhone(PHONE, "target/login_phone.png");
		QTTestHost.screenshot(login().getWindow().getDecorView(), "target/login_code.png");
		enterCode(PHONE);

		assertEquals(0, lastCall()[0]);
		Map user = (Map) lastCall()[2];
		assertFalse(((String) user.get("userid")).isEmpty());
		assertEquals(user.get("userid"), ObtaVan.getLoginInfo(game).getUserid());
		assertTrue(toast().startsWith("签到"));
		assertFalse(login().isShowing());
	}

	@Test
	public void wrongCodeShowsServerMessageAndStays() throws Exception {
		ObtaVan.qt_loginView(game, cb);
		enterPhone(PHONE, null);
		// The prefix makes the code wrong while keeping the issued digits in it.
		type("qt_edit_login_code", "0000" + QTServer.getCode(PHONE));
		click("qt_btn_login");

		assertEquals("验证码错误", toast());
		// A wrong code reports -1 while the dialog stays open on the code screen.
		assertEquals(-1, lastCall()[0]);
		assertTrue(login().isShowing());
		assertNotNull(view("qt_edit_login_code"));
	}

	@Test
	public void storedAutokeyLogsInWithoutTyping() throws Exception {
		logIn(PHONE);
		String uid = (String) ((Map) lastCall()[2]).get("userid");
		// Cleared so lastCall reflects only the second, automatic login.
		calls.clear();

		ObtaVan.qt_loginView(game, cb);
		QTTestHost.settle();
		// The server log shows the stored autokey logged in without any typing.
		assertTrue(QTServer.getLog().contains("/v1/auth/autologin err=0"));
		assertEquals(0, lastCall()[0]);
		assertEquals(uid, ((Map) lastCall()[2]).get("userid"));
	}

	@Test
	public void backReturnsToPhoneScreenThenCloses() throws Exception {
		ObtaVan.qt_loginView(game, cb);
		enterPhone(PHONE, null);
		// The first back returns to the phone screen with the phone kept and no callback yet; the
		// second reports -100 and closes.
		back();
		assertEquals(PHONE, ((TextView) view("qt_edit_login_phone")).getText().toString());
		assertTrue(calls.isEmpty());
		back();
		assertEquals(-100, lastCall()[0]);
		assertFalse(login().isShowing());
	}

	void back() throws Exception {
		// Only an ACTION_DOWN event is dispatched.
		login().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		QTTestHost.settle();
	}

	/** The game logs the player out (the device's login history stays on the server). */
	void logOut() {
		// The result is ignored; calls is cleared so the next login starts from an empty record.
		ObtaVan.qt_logout(game, new QT_RequestCallback() {
			@Override
			public void callback(Map map) {
			}
		});
		calls.clear();
	}

	@Test
	public void knownPhoneLogsInByTwoFriends() throws Exception {
		logIn("13800000001");
		logOut();

		ObtaVan.qt_loginView(game, cb);
		QTTestHost.settle();
		// The phone field is prefilled with the last phone used.
		assertEquals("13800000001", ((TextView) view("qt_edit_login_phone")).getText().toString());
		click("qt_btn_enter");
		GridView grid = (GridView) view("qt_login_gridview");
		// Two friends are picked from the grid before logging in by friends.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		click("qt_btn_login_byfriends");

		assertEquals(0, lastCall()[0]);
		assertEquals("10001", ((Map) lastCall()[2]).get("userid"));
	}

	@Test
	public void popListsPhonesUsedBefore() throws Exception {
		// Two phones are used in turn so the popup has a history of two entries.
		logIn("13911110001");
		logOut();
		logIn(PHONE);
		logOut();

		ObtaVan.qt_loginView(game, cb);
		QTTestHost.settle();
		assertEquals(PHONE, ((TextView) view("qt_edit_login_phone")).getText().toString());
		click("qt_btn_login_pop");
		ViewGroup list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(ResourceUtil.getId(game, "gt_pop_plate"));
		assertEquals(2, list.getChildCount());
		// The second entry holds the phone used earlier, and clicking it fills the phone field.
		list.getChildAt(1).performClick();
		assertEquals("13911110001", ((TextView) view("qt_edit_login_phone")).getText().toString());
	}

	/** The phone's SMS inbox, holding the code the stand-in sent. */
	public static class SmsInbox extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			// Every query returns one row with a body column containing the current code, whatever
			// the uri, projection or arguments.
			MatrixCursor c = new MatrixCursor(new String[] { "body" });
			c.addRow(new Object[] { "您的校验码是：" + QTServer.getCode(PHONE) + "，请勿告诉他人。" });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void incomingSmsFillsTheCode() throws Exception {
		ObtaVan.qt_loginView(game, cb);
		enterPhone(PHONE, null);
		// Registers SmsInbox under the sms authority; the change notification on the inbox makes
		// the dialog read it and fill the code.
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		game.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		QTTestHost.settle();
		assertEquals(QTServer.getCode(PHONE), ((TextView) view("qt_edit_login_code")).getText().toString());
		click("qt_btn_login");
		later(1);
		assertEquals(0, lastCall()[0]);
	}

	@Test
	public void landPlayerSkipsTheLandScreen() throws Exception {
		logIn("13800000003");
		// No callback yet because the land screen is shown first; skipping it finishes the login.
		assertTrue(calls.isEmpty());
		click("qt_btn_land_skip");

		assertEquals(0, lastCall()[0]);
		assertEquals("10003", ((Map) lastCall()[2]).get("userid"));
	}

	@Test
	public void landPlayerSubmitsTheInviter() throws Exception {
		logIn("13800000003");
		// Submits an inviter's phone on the land screen instead of skipping.
		type("qt_edit_login_land", "13800000002");
		click("qt_btn_login_land");

		assertEquals(0, lastCall()[0]);
		assertEquals("10003", ((Map) lastCall()[2]).get("userid"));
	}

	@Test
	public void saveWhileLoggedOutLogsInThenSaves() throws Exception {
		final List<Map> saved = new ArrayList<Map>();
		// Saving while logged out opens the login dialog; the save reply arrives only after the
		// login completes.
		ObtaVan.qt_GameSaveData(game, new QT_RequestCallback() {
			@Override
			public void callback(Map map) {
				saved.add(map);
			}
		}, "level=3");
		enterPhone(PHONE, null);
		// Nothing is saved before the code screen is finished.
		assertTrue(saved.isEmpty());
		enterCode(PHONE);

		assertEquals("0", saved.get(saved.size() - 1).get("code"));
	}

	/** The text of the SDK's latest toast (ToastUtil's static instance). */
	static String toast() throws Exception {
		// Reads ToastUtil's private mText from its static toast by reflection; a
		// NullPointerException results if no toast was shown since setUp cleared it.
		Field text = ToastUtil.class.getDeclaredField("mText");
		text.setAccessible(true);
		return ((TextView) text.get(toastField("toast").get(null))).getText().toString();
	}

	/**
	 * Looks up a ToastUtil field by name and makes it accessible, for reading or for resetting the
	 * static.
	 */
	static Field toastField(String kind) throws Exception {
		Field f = ToastUtil.class.getDeclaredField(kind);
		f.setAccessible(true);
		return f;
	}
}
