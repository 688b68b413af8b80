/*
 * Runs the SDK calls a game makes against QTServer on the local address QTTestHost sets up, then
 * checks the callback map, decrypted reply data, stored login state, toasts and QTServer's request
 * log. setUp resets the SDK's statics before each test, so no test depends on another. Replies
 * arrive only after QTTestHost.settle() lets the request threads finish and the main looper run,
 * so settle must follow each asynchronous call before got is read. Helpers log in through an SMS
 * code, decrypt reply data with Config.RANDOM_KEY and read ToastUtil's static toasts by
 * reflection.
 */
package com.obtavan.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obtavan.gamesdk.activity.QTDemoActivity0;
import com.obtavan.gamesdk.activity.QTDemoActivity3;
import com.obtavan.gamesdk.activity.QTScoreResultActivity;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.dialog.QTPKDialog;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.ScoreAnimModel;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The calls a game makes without a screen, made from the demo game's Activity against the server
 * stand-in; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ObtaVanCallsTest {

	private QTDemoActivity0 act;
	/**
	 * Kept volatile because a request thread may write it while the test thread reads it.
	 */
	private volatile Map<String, String> got;
	/**
	 * One callback serves every call and each reply overwrites the last, so tests set got to null
	 * before a call whose own reply they must tell apart.
	 */
	private final QT_RequestCallback rq = map -> got = map;

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
		// each test is a fresh start of the game
		ObtaVan.isRegister = false;
		ManifestUtil.setMarketCode(null);
		act = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		QTTestHost.settle();
		// Cleared after the Activity is set up and settled, so anything its start stored is
		// overwritten and each test begins logged out.
		ObtaVan.setLoginInfo(act, null);
		ObtaVan.setUpdateing(false);
		// Nulling these two toast statics makes toast() see only toasts the current test produced.
		for (String kind : new String[] { "toast", "bottomToast" }) {
			toastField(kind).set(null, null);
		}
	}

	@Test
	public void handshakeSetsTokenAndTimeThenAnswersAtOnce() throws Exception {
		ObtaVan.my_handshake(act, rq);
		QTTestHost.settle();
		assertEquals("0", got.get("code"));
		assertFalse(Config.TOKEN.isEmpty());
		// The SDK's server time must be within a minute of the local clock.
		assertTrue(Math.abs(ObtaVan.qt_getTimeSecond() - System.currentTimeMillis() / 1000) < 60);
		int calls = QTServer.getLog().size();
		got = null;
		// The second handshake answers at once, before any settle, and adds no entry to the server
		// log, so the existing token is reused.
		ObtaVan.my_handshake(act, rq);
		assertEquals("0", got.get("code"));
		assertEquals(calls, QTServer.getLog().size());
	}

	@Test
	public void loginBindLogsInAndWrongCodeIsRefused() throws Exception {
		ObtaVan.qt_getCode(act, rq, "13800000001");
		QTTestHost.settle();
		// A code other than the one sent is refused with 2001 and leaves the SDK logged out.
		ObtaVan.qt_loginBind(act, rq, "13800000001", "0000");
		QTTestHost.settle();
		assertEquals("2001", got.get("code"));
		assertFalse(ObtaVan.isLogined());

		login("13800000001");
		assertTrue(ObtaVan.isLogined());
		assertEquals("10001", ObtaVan.getLoginInfo(act).getUserid());
		assertEquals("ak10001", ObtaVan.getLoginInfo(act).getAutokey());
	}

	@Test
	public void loginVerifyListsFriends() throws Exception {
		ObtaVan.qt_getLoginVerify(act, rq, "13800000001", "1");
		QTTestHost.settle();
		String d = data();
		assertEquals("10001", JsonUtils.getValue(d, "userid"));
		assertEquals(2, JsonUtils.bindDataList(JsonUtils.getValue(d, "flist"), LoginInfoModel.class).size());
	}

	@Test
	public void autoBindLogsInThePhone() throws Exception {
		ObtaVan.qt_loginAutoBind(act, rq, "13800000002");
		QTTestHost.settle();
		assertEquals("10002", JsonUtils.getValue(data(), "userid"));
	}

	@Test
	public void loginByFriendsLogsInThePhone() throws Exception {
		ObtaVan.qt_loginByFriends(act, rq, "[10003,10001,10002]", "13800000003");
		QTTestHost.settle();
		assertEquals("10003", JsonUtils.getValue(data(), "userid"));
	}

	@Test
	public void loginByLandSetsTheLeadFlag() throws Exception {
		login("13800000003");
		ObtaVan.qt_loginByLand(act, rq, "", "1");
		QTTestHost.settle();
		String d = data();
		assertEquals("1", JsonUtils.getValue(d, "islead"));
		assertEquals("1", JsonUtils.getValue(d, "isreg"));
	}

	@Test
	public void setPasswordWithTheCode() throws Exception {
		ObtaVan.qt_getCode(act, rq, "13800000002");
		QTTestHost.settle();
		// The code QTServer generated is read back from it, as a player would read the SMS.
		String code = QTServer.getCode("13800000002");
		ObtaVan.qt_setPassword(act, rq, "13800000002", code, "pw1", "pw1");
		QTTestHost.settle();
		assertEquals("0", got.get("code"));
		assertEquals("密码已设置", got.get("msg"));
	}

	@Test
	public void autoLoginWithStoredKeyAndHistoryListsPhones() throws Exception {
		login("13800000002");
		// After resetSecureKey, the stored autokey alone has to log the user back in.
		ObtaVan.resetSecureKey();
		ObtaVan.qt_autoLogin(act, rq, ObtaVan.getLoginInfo(act).getAutokey());
		QTTestHost.settle();
		assertEquals("0", got.get("code"));
		assertEquals("10002", JsonUtils.getValue(got.get("data"), "userid"));

		ObtaVan.qt_getLoginhistory(act, rq);
		QTTestHost.settle();
		assertTrue(data().contains("13800000002"));
	}

	@Test
	public void logoutClearsLoginAndCounters() throws Exception {
		login("13800000001");
		// Two unread messages under the SDK's counter key make qt_isHavePushMsg true, so its false
		// after logout shows the counter was cleared.
		SPUtil.setSP(act, "KEY_MSG_MSG_NUM", 2);
		assertTrue(ObtaVan.qt_isHavePushMsg(act));
		ObtaVan.qt_logout(act, null);
		QTTestHost.settle();
		// The log entry shows the logout request reached the server and was answered with err=0.
		assertTrue(QTServer.getLog().contains("/v1/auth/logout err=0"));
		assertFalse(ObtaVan.isLogined());
		assertEquals("", ObtaVan.getLoginInfo(act).getUserid());
		assertFalse(ObtaVan.qt_isHavePushMsg(act));
	}

	@Test
	public void updateScoreShowsRankToastThenScoreResult() throws Exception {
		login("13900000009");
		// Arguments are the rank id and then the score; the reply is shown as a bottom toast.
		ObtaVan.qt_updateScore(act, rq, "2", "50");
		QTTestHost.settle();
		assertEquals("0", got.get("code"));
		assertTrue(toast("bottomToast").startsWith("本次得分50，"));
		assertTrue(toast("bottomToast").contains("4"));

		// With a third argument the upload opens QTScoreResultActivity instead of showing a toast,
		// and the Intent carries a ScoreAnimModel with the player's place.
		ObtaVan.qt_updateScore(act, rq, "2", "200", "200");
		QTTestHost.settle();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(QTScoreResultActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", ((ScoreAnimModel) i.getSerializableExtra("model")).getMyplace());
	}

	@Test
	public void updateScoreOfAnOpenPkShowsThePkDialog() throws Exception {
		login("13800000001");
		// The PK is created by encrypting the plain body with the session key and posting it
		// straight to the create URL through CallbackRequest.
		String pk = DESUtil.des3encrypt("data=2_10002", Config.RANDOM_KEY);
		QTRequestExecutor.doAsync(new CallbackRequest(RequestConstant.getPkCreateUrl(), pk, rq));
		QTTestHost.settle();
		ObtaVan.qt_updateScore(act, rq, "2", "400");
		QTTestHost.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof QTPKDialog);
		// The dialog's score field must end in :300, and its time line must read as year-month-day
		// hour:minute.
		assertTrue(((TextView) d.findViewById(ResourceUtil.getId(act, "qt_pk_txt_dscore"))).getText().toString()
				.endsWith(":300"));
		assertTrue(((TextView) d.findViewById(ResourceUtil.getId(act, "qt_pk_txt_pktime"))).getText().toString()
				.matches("PK发起于 \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
	}

	@Test
	public void updateScoresOfTwoRanksStoresBoth() throws Exception {
		login("13900000009");
		// The two arrays run in parallel: rank 2 gets 500 and rank 4 gets 9, both sent in one
		// call.
		ObtaVan.qt_updateScore(act, rq, new String[] { "2", "4" }, new String[] { "500", "9" });
		QTTestHost.settle();
		assertEquals("0", got.get("code"));
		assertTrue(toast("bottomToast").startsWith("本次得分500，"));
		// A later upload to rank 4 alone shows that this rank was stored by the two-rank call.
		ObtaVan.qt_updateScore(act, rq, "4", "1");
		QTTestHost.settle();
		assertTrue(toast("bottomToast").startsWith("本次得分1，"));
		assertTrue(toast("bottomToast").contains("2"));
	}

	@Test
	public void updateScoreArgumentChecksAnswerMinusOneWithoutRequest() throws Exception {
		login("13800000001");
		int calls = QTServer.getLog().size();
		// An empty rank, an empty score and a zero score are each refused with -1 through the
		// callback immediately, before any settle.
		for (String[] a : new String[][] { { "", "10" }, { "2", "" }, { "2", "0" } }) {
			got = null;
			ObtaVan.qt_updateScore(act, rq, a[0], a[1]);
			assertEquals("-1", got.get("code"));
		}
		got = null;
		// Arrays of different lengths are refused the same way.
		ObtaVan.qt_updateScore(act, rq, new String[] { "2" }, new String[0]);
		assertEquals("-1", got.get("code"));
		QTTestHost.settle();
		// The log size is unchanged, so none of the refused calls reached the server.
		assertEquals(calls, QTServer.getLog().size());
	}

	@Test
	public void saveThenLoadGivesTheSavedData() throws Exception {
		login("13800000001");
		ObtaVan.qt_GameSaveData(act, rq, "lv=3&gold=20");
		QTTestHost.settle();
		assertEquals("0", got.get("code"));
		ObtaVan.qt_GameLoadData(act, rq);
		QTTestHost.settle();
		assertEquals("0", got.get("code"));
		assertEquals("lv=3&gold=20", got.get("data"));
		assertEquals("10000", got.get("gid"));
		assertEquals("10001", got.get("uid"));
		assertFalse(got.get("dtime").isEmpty());

		got = null;
		// An empty save is refused at once with -1.
		ObtaVan.qt_GameSaveData(act, rq, "");
		assertEquals("-1", got.get("code"));
	}

	@Test
	public void popupNoticesAndCachedReplyOnFailure() throws Exception {
		ObtaVan.qt_GamePopLoginData(act, rq);
		QTTestHost.settle();
		assertEquals("0", got.get("code"));
		assertTrue(got.get("data").contains("登录有礼"));
		ObtaVan.qt_GamePopGameData(act, rq);
		QTTestHost.settle();
		assertTrue(got.get("data").contains("双倍周末"));

		// With the server stopped, the same call still answers 0 with the earlier notice, so the
		// last good reply is served on failure.
		QTServer.stop();
		got = null;
		ObtaVan.qt_GamePopGameData(act, rq);
		QTTestHost.settle();
		assertEquals("0", got.get("code"));
		assertTrue(got.get("data").contains("双倍周末"));
	}

	@Test
	public void joinC2CAndPaySmsConfig() throws Exception {
		login("13800000001");
		ObtaVan.qt_joinC2C(act, rq);
		QTTestHost.settle();
		assertEquals("U10001", JsonUtils.getValue(data(), "ucode"));

		ObtaVan.qt_getPaySMSConfig(act, rq);
		QTTestHost.settle();
		assertTrue(got.get("data").contains("SFp1"));
	}

	@Test
	public void sdkConfigAreaChannelAndErrorLogout() throws Exception {
		ObtaVan.my_handshake(act, rq);
		QTTestHost.settle();
		// The SDK-config URL is called directly through CallbackRequest, and its reply data is the
		// config string.
		QTRequestExecutor.doAsync(new CallbackRequest(RequestConstant.getSdkConfigsUrl(), "", rq));
		QTTestHost.settle();
		String configs = got.get("data");
		// isChangeSdkConfig answers false before the configs are stored and true once setSdkConfig
		// has stored the same string.
		assertFalse(ObtaVan.isChangeSdkConfig(act, configs));
		ObtaVan.setSdkConfig(act, configs);
		assertTrue(ObtaVan.isChangeSdkConfig(act, configs));
		assertTrue(ObtaVan.getSdkConfig(act).getConf3().contains("单局最高"));

		ObtaVan.qt_setGameArea("7");
		// An empty area is ignored, leaving the earlier 7 in place.
		ObtaVan.qt_setGameArea("");
		assertEquals("7", ObtaVan.qt_getGameArea());
		assertEquals("QTTEST", ObtaVan.qt_getChannel(act));

		login("13800000001");
		// An error logout clears the login and the token and finishes the Activity it is given.
		ObtaVan.qt_errorLogout(act, "token");
		assertFalse(ObtaVan.isLogined());
		assertEquals("", Config.TOKEN);
		assertTrue(act.isFinishing());
	}

	@Test
	public void handshakeFailureResetsTheKey() throws Exception {
		QTServer.stop();
		// the request threads are held, so the failed request runs only after the key is read
		CountDownLatch hold = new CountDownLatch(1);
		// Each task blocks on the latch, keeping the request threads busy until the key has been
		// read.
		for (int i = 0; i < 4; i++) {
			QTRequestExecutor.doAsync(() -> {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
			});
		}
		ObtaVan.my_handshake(act, rq);
		// This is the key the handshake set before its request ran; after the failure it must have
		// changed and the token must stay empty.
		String key = Config.RANDOM_KEY;
		hold.countDown();
		QTTestHost.settle();
		assertNotEquals(key, Config.RANDOM_KEY);
		assertEquals("", Config.TOKEN);
	}

	@Test
	public void err1001ReachesTheGameAndANewHandshakeMends() throws Exception {
		ObtaVan.my_handshake(act, rq);
		QTTestHost.settle();
		// A token the server rejects makes the next call answer 1001 through to the game, and no
		// code is sent.
		Config.TOKEN = "expired";
		ObtaVan.qt_getCode(act, rq, "13800000001");
		QTTestHost.settle();
		assertEquals("1001", got.get("code"));
		assertNull(QTServer.getCode("13800000001"));

		// resetSecureKey is what lets the same call succeed afterwards.
		ObtaVan.resetSecureKey();
		ObtaVan.qt_getCode(act, rq, "13800000001");
		QTTestHost.settle();
		assertEquals("0", got.get("code"));
		assertNotNull(QTServer.getCode("13800000001"));
	}

	@Test
	public void demoButtonsPopupThenLoadAfterSave() throws Exception {
		// Clicks the demo's buttons as a player would; this one reports the number of login
		// notices as a toast.
		act.findViewById(ResourceUtil.getId(act, "qt_btn_play1")).performClick();
		QTTestHost.settle();
		assertEquals("有1条登录公告", toast("toast"));

		login("13800000001");
		ObtaVan.qt_GameSaveData(act, rq, "lv=9");
		QTTestHost.settle();
		act.findViewById(ResourceUtil.getId(act, "qt_btn_up2")).performClick();
		QTTestHost.settle();
		// The load button's toast echoes gid, uid, the saved data and a time.
		assertTrue(toast("toast").startsWith("gid= 10000 uid= 10001 data= lv=9 dtime = "));

		((EditText) act.findViewById(ResourceUtil.getId(act, "qt_edit_scroe"))).setText("150");
		act.findViewById(ResourceUtil.getId(act, "qt_btn_up1")).performClick();
		QTTestHost.settle();
		assertTrue(toast("bottomToast").startsWith("本次得分150，"));
	}

	@Test
	public void demo3PlateUploadsItsScoreToTwoRanks() throws Exception {
		login("13900000009");
		// A second demo screen is built; its score text is read before the click so the toast can
		// be matched exactly.
		QTDemoActivity3 level = Robolectric.buildActivity(QTDemoActivity3.class).setup().get();
		String score = ((TextView) level.findViewById(ResourceUtil.getId(level, "qt_txt_score"))).getText().toString();
		level.findViewById(ResourceUtil.getId(level, "qt_plate_demo3")).performClick();
		QTTestHost.settle();
		assertEquals("分数已经上传", toast("toast"));
		assertEquals("本次得分" + score + "，当前排名第4名", toast("bottomToast"));
	}

	/** Logs in as a game does without the dialog: an SMS code, the bind, then setLoginInfo. */
	private void login(String phone) throws Exception {
		ObtaVan.qt_getCode(act, rq, phone);
		QTTestHost.settle();
		// QTServer.getCode returns the code it generated for this phone.
		ObtaVan.qt_loginBind(act, rq, phone, QTServer.getCode(phone));
		QTTestHost.settle();
		String d = data();
		LoginInfoModel info = new LoginInfoModel();
		info.setPhone(phone);
		info.setUserid(JsonUtils.getValue(d, "userid"));
		info.setAutokey(JsonUtils.getValue(d, "autokey"));
		// The SDK counts the user as logged in only after setLoginInfo stores the model, as a game
		// does after the bind reply.
		ObtaVan.setLoginInfo(act, info);
	}

	/** The reply's DES data, decrypted with the session key. */
	private String data() throws Exception {
		// Success is asserted first, so a failed reply stops the test here instead of inside
		// decryption.
		assertEquals("0", got.get("code"));
		return DESUtil.des3decrypt(got.get("data"), Config.RANDOM_KEY);
	}

	/** The text of the SDK's latest toast of one kind (ToastUtil's static instance). */
	private static String toast(String kind) throws Exception {
		// mText is the TextView inside ToastUtil's toast object. A kind that was never shown in
		// this test is still null from setUp, so the field read throws.
		Field text = ToastUtil.class.getDeclaredField("mText");
		text.setAccessible(true);
		return ((TextView) text.get(toastField(kind).get(null))).getText().toString();
	}

	private static Field toastField(String kind) throws Exception {
		Field f = ToastUtil.class.getDeclaredField(kind);
		f.setAccessible(true);
		return f;
	}
}
