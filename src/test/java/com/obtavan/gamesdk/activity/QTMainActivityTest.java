/*
 * Tests the community panel and the screens it leads to. setUp starts the test host, clears the
 * stored login and clears the static stack of embedded pages. openPanel logs a phone in through
 * the SDK, decrypts the bind reply and stores it as the login info. It then opens the panel from
 * the demo level's button and keeps the controller in panel. The tests drive embedded tab pages,
 * dialogs and user screens, pass results back by hand, and assert on screen texts, the server log
 * and the stored login.
 */
package com.obtavan.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.activity.user.QTUserDcodeActivity;
import com.obtavan.gamesdk.activity.user.QTUserSettingActivity;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.framework.QTActivityIdManager;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.widget.pickimg.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The community panel opened from the demo: its home tab, the user card, the face of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class QTMainActivityTest {

	/**
	 * volatile because the request callback may write the reply on another thread than the test
	 * thread that reads it.
	 */
	private volatile Map<String, String> got;
	private final QT_RequestCallback rq = new QT_RequestCallback() {
		@Override
		public void callback(Map<String, String> map) {
			got = map;
		}
	};

	/** The panel openPanel built, to close it as the system does. */
	private ActivityController<QTMainActivity> panel;

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
		// Clearing the login makes every test start logged out, whatever earlier tests stored.
		ObtaVan.setLoginInfo(RuntimeEnvironment.getApplication(), null);
		// the embedded pages' stack is a static singleton, left over from the last test's panel
		QTActivityIdManager.getInstance().clearList();
	}

	@Test
	public void demoButtonOpensPanelWithHomeItems() throws Exception {
		QTMainActivity main = openPanel("13900000001");
		List<String> texts = new ArrayList<String>();
		QTTestHost.texts(main.getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.contains("首页"));
		assertTrue(texts.toString(), texts.contains("周末双倍积分"));
		assertTrue(texts.toString(), texts.contains("分数怎么刷得更高？"));
		assertTrue(texts.toString(), texts.contains("今天终于破了三百分！"));
	}

	@Test
	public void homeReloadedKeepsTheBannerPace() throws Exception {
		QTMainActivity main = openPanel("13900000006");
		// The home page runs as an embedded activity of the panel under the id tab1.
		BaseActivity home = (BaseActivity) main.getLocalActivityManager().getActivity("tab1");
		// a second load, as the home's reload does
		home.onPrepareData();
		QTTestHost.settle();
		ViewPager pager = (ViewPager) home.findViewById(ResourceUtil.getId(home, "qt_home_pager"));
		int item = pager.getCurrentItem(), moves = 0;
		for (int i = 0; i < 4; i++) {
			// Four steps of 2 s cover 8 s. At one page every 4 s the pager moves twice; more moves
			// would mean the reload made the pace faster.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			if (pager.getCurrentItem() != item) {
				moves++;
				item = pager.getCurrentItem();
			}
		}
		// the banner and the activities take turns: one page every 4 s
		assertEquals(2, moves);
	}

	@Test
	public void backOnHomeTabClosesPanel() throws Exception {
		QTMainActivity main = openPanel("13900000004");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the home tab finishes the panel.
		assertTrue(main.isFinishing());
	}

	@Test
	public void errorLogoutAfterPanelClosedOpensNoPanel() throws Exception {
		openPanel("13900000005");
		// The panel is closed through the SDK and then destroyed as the system would do it, so no
		// panel is alive when the error logout runs.
		ObtaVan.qt_closeSNS();
		panel.pause().stop().destroy();
		QTDemoActivity1 game = Robolectric.buildActivity(QTDemoActivity1.class).setup().get();
		ObtaVan.qt_errorLogout(game, "error");
		// With no panel alive, the error logout starts nothing and only finishes the game's
		// activity.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(game.isFinishing());
	}

	@Test
	public void faceTapShowsCardThatSendsFriendRequest() throws Exception {
		QTMainActivity main = openPanel("13900000002");
		// the embedded home page (a decor view of its own, which the panel's findViewById skips)
		click(main.getLocalActivityManager().getActivity("tab1"), "qt_img_q_user_face");
		QTTestHost.settle();
		Dialog card = ShadowDialog.getLatestDialog();
		View v = card.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		QTTestHost.texts(v, texts);
		assertTrue(texts.toString(), texts.contains("老王"));
		// The card's third action sends the friend request, which the server log must show as
		// succeeded.
		v.findViewById(ResourceUtil.getId(main, "qt_card_img_action3")).performClick();
		QTTestHost.settle();
		assertTrue(QTServer.getLog().toString(), QTServer.getLog().contains("/v1/friend/request err=0"));
	}

	@Test
	public void faceSetThroughPickCropUploadIsStored() throws Exception {
		QTMainActivity main = openPanel("13900000003");
		// a new user's face opens the settings screen for the first profile
		click(main, "qt_main_topbar_img_face");
		QTTestHost.settle();
		Intent toSetting = shadowOf(main).getNextStartedActivity();
		Activity setting = Robolectric.buildActivity(QTUserSettingActivity.class, toSetting).setup().get();
		click(setting, "qt_img_user_face");
		// The dialog's second picture button starts the pick, and receiveResult hands back what
		// the gallery would return.
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(main, "qt_btn_pic2")).performClick();
		Intent pick = shadowOf(setting).getNextStartedActivity();
		// the gallery hands back an image the media store has no row for: no crop
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		// A content URI with no media-store row leads to no crop activity.
		assertNull(shadowOf(setting).getNextStartedActivity());
		File picture = new File(main.getCacheDir(), "face.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 40x30 PNG in the cache gives a file URI that the crop screen can load.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent toCrop = shadowOf(setting).getNextStartedActivity();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
		click(crop, "qt_crop_ok");
		// The crop screen's result is delivered to the settings screen by hand.
		shadowOf(setting).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		QTTestHost.settle();
		// a new user has no birthday yet: take the picker's date
		click(setting, "qt_txt_birth");
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(main, "qt_date_picker_action2")).performClick();
		QTTestHost.settle();
		click(setting, "qt_btn_submit");
		QTTestHost.settle();
		// The submit must store the test server's URL for the uploaded picture as the user's face
		// in the login info.
		String url = QTServer.getUrl() + "/img/up1.png";
		assertEquals(url, ObtaVan.getLoginInfo(main).getUserface());
	}

	@Test
	public void qrCardOpenedWithoutUserSharesNothing() throws Exception {
		// Built with no intent and no login, so the share button must show no dialog.
		Activity card = Robolectric.buildActivity(QTUserDcodeActivity.class).setup().get();
		click(card, "qt_main_topbar_img_fun");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rankTabListedFirstInCachedConfigOpensPanel() throws Exception {
		// configs kept from a server that lists the rank tab first, and no server when the panel opens
		QTMainActivity main = openPanel("13900000006", "{\"conf1\":\"[8,2,3,4,5]\"}");
		// The panel is built only from the kept configs, and the rank tab's label must still
		// appear.
		List<String> texts = new ArrayList<String>();
		QTTestHost.texts(main.getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.contains("排行"));
	}

	@Test
	public void pickedImageNotFoundClosesCursorAndCropsNothing() throws Exception {
		QTMainActivity main = openPanel("13900000007");
		// The pick dialog is opened with a null view.
		main.DoPickPic(null);
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(main, "qt_btn_pic1")).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		Uri picked = Uri.parse("content://com.obtavan.gamesdk.pics/7");
		RoboCursor empty = new RoboCursor();
		empty.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		// A cursor with the data column but no rows, set for the picked URI, models an image the
		// resolver cannot find. The code must close it and start no crop.
		empty.setResults(new Object[0][]);
		shadowOf(main.getContentResolver()).setCursor(picked, empty);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(empty.isClosed());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Logs in as a game does (qt_getCode, qt_loginBind, the reply stored with setLoginInfo), then
	 * taps QTDemoActivity1's button and builds the panel it starts; with keptConfigs, the panel opens
	 * on those configs and no server.
	 */
	private QTMainActivity openPanel(String phone) throws Exception {
		// With keptConfigs null, the panel loads its configs from the running server.
		return openPanel(phone, null);
	}

	private QTMainActivity openPanel(String phone, String keptConfigs) throws Exception {
		QTDemoActivity1 demo = Robolectric.buildActivity(QTDemoActivity1.class).setup().get();
		ObtaVan.qt_getCode(demo, rq, phone);
		QTTestHost.settle();
		ObtaVan.qt_loginBind(demo, rq, phone, QTServer.getCode(phone));
		QTTestHost.settle();
		// got holds the bind reply once settle returns; its data field is 3DES-encrypted with
		// Config.RANDOM_KEY.
		String d = DESUtil.des3decrypt(got.get("data"), Config.RANDOM_KEY);
		LoginInfoModel info = new LoginInfoModel();
		info.setPhone(phone);
		info.setUserid(JsonUtils.getValue(d, "userid"));
		info.setAutokey(JsonUtils.getValue(d, "autokey"));
		info.setIsreg(JsonUtils.getValue(d, "isreg"));
		ObtaVan.setLoginInfo(demo, info);
		// Saving the configs before stopping the server makes the panel open from the cached
		// configs alone.
		if (keptConfigs != null) {
			ObtaVan.setSdkConfig(demo, keptConfigs);
			QTServer.stop();
		}
		click(demo, "qt_btn_demo1");
		Intent intent = shadowOf(demo).getNextStartedActivity();
		// The controller is kept so a test can pause, stop and destroy the panel later.
		panel = Robolectric.buildActivity(QTMainActivity.class, intent);
		QTMainActivity main = panel.setup().get();
		QTTestHost.settle();
		return main;
	}

	private static void click(Activity act, String id) {
		// The id is looked up on the given activity, so embedded pages must be passed themselves.
		act.findViewById(ResourceUtil.getId(act, id)).performClick();
	}
}
