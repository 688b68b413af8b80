/*
 * Drives the discover tab, the game circle's post-and-comment flow and the QR scanner through
 * Robolectric screens, using QTFriendsTest's static helpers so each screen is built, its requests
 * are answered by QTServer and the main looper is settled before anything is asserted. setUp
 * resets the SDK with QTFriendsTest.start and logs in one seeded account, so every test begins
 * from the same server data and user. The posting test walks the activity-result chain by hand:
 * gallery pick, crop screen, upload, send. It then rebuilds the circle and comment screens to read
 * what the server now returns. The scan test feeds synthetic camera frames straight to
 * QTCaptureActivity.decodeFrame.
 */
package com.obtavan.gamesdk.activity.find;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTShowWebActivity;
import com.obtavan.gamesdk.activity.friend.QTFriendsTest;
import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.model.CCListModel;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.widget.pickimg.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The discover tab and the circle against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTFindTest {

	/**
	 * Robolectric gives each test a new application, so resource ids and files are resolved in the
	 * same app the screens under test use.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// start must come before login: it resets the server data and stores the SDK configs that
		// the tabs read when they build their rows.
		QTFriendsTest.start();
		login("13800000001");
	}

	@Test
	public void tabListsTheDiscoverRows() throws Exception {
		Activity tab = open(QTFindPageActivity.class, new Intent());
		// shot only writes a PNG under target; nothing asserts on it.
		shot(tab, "discover_tab");
		// This circle screen is built only for its screenshot; its title extra matches the one the
		// discover row puts.
		shot(open(QTCCListActivity.class, new Intent().putExtra("title", "游戏圈")), "circle");
		// the C2C row is added for a user who may join it (istui 1/2)
		assertEquals("[游戏圈, 扫一扫, 通讯录好友, 推广赚钱]",
				column(tab, "qt_pull_refresh_list", "qt_item_txt_name").toString());
	}

	/** LEGACY graphics: the crop screen's BitmapFactory.decodeFile needs java.io opened to run NATIVE. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void postWithAPictureThenCommentOnIt() throws Exception {
		QTCCAskActivity ask = (QTCCAskActivity) open(QTCCAskActivity.class, new Intent());
		((EditText) ask.findViewById(id("qt_edit_cc_ask_content"))).setText("新皮肤到手");
		// picture: pick from the gallery → crop → upload
		ask.findViewById(id("qt_img_cc_ask_img")).performClick();
		// The picture dialog's qt_btn_pic2 starts the gallery pick for a result, which the shadow
		// records instead of launching.
		ShadowDialog.getLatestDialog().findViewById(id("qt_btn_pic2")).performClick();
		Intent pick = shadowOf(ask).getNextStartedActivityForResult().intent;
		// The pick is answered with RESULT_OK and a file Uri, as a gallery app would; the ask
		// screen reacts by starting the crop screen for a result.
		shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		Intent cropIntent = shadowOf(ask).getNextStartedActivityForResult().intent;
		// The crop screen is built from the exact intent the ask screen sent, so it reads the same
		// extras; its result code and intent are then handed back to the ask screen unchanged.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(id("qt_crop_ok")).performClick();
		shadowOf(ask).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// Settling here lets the picture upload finish before send is tapped, so the post goes out
		// with its picture.
		settle();
		ask.findViewById(id("qt_main_topbar_right_plate")).performClick();
		settle();
		// The ask screen finishes only once the post request has succeeded.
		assertTrue(ask.isFinishing());

		QTCCListActivity circle = (QTCCListActivity) open(QTCCListActivity.class, new Intent().putExtra("title", "游戏圈"));
		// Row 0 is expected to be the post just made, since the circle is rebuilt and reloaded
		// from the server.
		View row = rows(circle, "qt_pull_refresh_list").get(0);
		assertEquals("[小明, 新皮肤到手]", texts(row).subList(0, 2).toString());
		assertEquals(View.VISIBLE, row.findViewById(id("qt_cc_img_pic")).getVisibility());

		// the post opens its comments (QTCCListActivity.onItemClick's extras); comment on it
		CCListModel m = (CCListModel) circle.mObjects.get(0);
		Activity post = open(QTCCComListActivity.class, new Intent().putExtra("cid", m.getId())
				.putExtra("face_url", m.getFace_url()).putExtra("uid", m.getUid()).putExtra("nickname", m.getNickname())
				.putExtra("body", m.getBody()).putExtra("pic1", m.getPic1()).putExtra("dtime", m.getDtime())
				.putExtra("numcomment", m.getNumcomment()));
		((EditText) post.findViewById(id("qt_edit_input_content"))).setText("好看");
		post.findViewById(id("qt_btn_input_send")).performClick();
		settle();
		// The comment column shows the commenter's nickname and the body joined by a full-width
		// colon.
		assertEquals("[小明：好看]", column(post, "qt_pull_refresh_list", "qt_txt_c_item_content").toString());

		// The circle is rebuilt so it reloads from the server and its first comment slot shows the
		// new comment.
		circle = (QTCCListActivity) open(QTCCListActivity.class, new Intent().putExtra("title", "游戏圈"));
		assertEquals("小明：好看", column(circle, "qt_pull_refresh_list", "qt_cc_txt_comm1").get(0));
	}

	@Test
	public void scanningAUsersCodeOpensTheirPage() throws Exception {
		// panel clears QTActivityIdManager's list before building QTMainActivity, so no earlier
		// panel's screens are on its stack.
		QTMainActivity main = panel();
		Activity tab = tab(main, "tab5");
		// Row 1 is the second discover row (扫一扫 in the order asserted in tabListsTheDiscoverRows);
		// it opens the capture screen inside the panel.
		tap(tab, "qt_pull_refresh_list", 1);
		// The panel embeds its screens through LocalActivityManager, so the capture screen is its
		// current activity, not a separately started one.
		QTCaptureActivity capture = (QTCaptureActivity) main.getLocalActivityManager().getCurrentActivity();
		// 阿花's card code, made as QTUserDcodeActivity makes it, seen by the camera
		String link = RequestConstant.getUserUrl(Config.getAPPID(app), ManifestUtil.getMarketCode(app), "10002");
		// A 240×240 frame with its width and height; decodeFrame returns true once it has read a
		// code from the frame.
		assertTrue(capture.decodeFrame(nv21(link, 240), 240, 240));
		// The user page is started through the panel, so the intent is read from the panel's
		// shadow, not the capture screen's.
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(QTUserInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("10002", page.getStringExtra("uid"));
		Activity user = Robolectric.buildActivity(QTUserInfoActivity.class, page).setup().get();
		settle();
		assertTrue(texts(user.getWindow().getDecorView()).contains("阿花(10002)"));

		// another site's code opens in the in-app browser, without the bridge
		assertTrue(capture.decodeFrame(nv21("http://www.example.org/", 240), 240, 240));
		// A link to another site starts QTShowWebActivity; it is built from that started intent to
		// check its WebView.
		QTShowWebActivity site = Robolectric.buildActivity(QTShowWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// No JavaScript interface named obtavan is registered on this page's WebView.
		assertNull(shadowOf((WebView) site.findViewById(id("qt_web_show_url"))).getJavascriptInterface("obtavan"));
	}

	/** An NV21 camera frame of the QR code of text: the Y plane black and white, the colour planes grey. */
	private static byte[] nv21(String text, int size) throws Exception {
		// QRCodeWriter renders the code, quiet zone included, into a size×size matrix of dark and
		// light modules.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// NV21 holds size*size luminance bytes followed by size*size/2 interleaved chroma bytes:
		// for 240 that is 57600 + 28800 = 86400.
		byte[] frame = new byte[size * size * 3 / 2];
		// 128 is neutral chroma, so filling the whole frame first leaves the colour planes grey;
		// the luminance plane is overwritten next.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				frame[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
		return frame;
	}

	/** A picture in the gallery. */
	private File picture() throws Exception {
		// A solid 120×90 bitmap, written out as a real PNG so the crop screen can decode the file
		// the Uri points to.
		Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(46, 134, 222));
		File f = new File(app.getFilesDir(), "skin.png");
		// try-with-resources closes the stream, so the file is complete before its Uri is handed
		// to the screen.
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private int id(String name) {
		// Ids are looked up by name through ResourceUtil, the same way the screens resolve their
		// own views.
		return ResourceUtil.getId(app, name);
	}
}
