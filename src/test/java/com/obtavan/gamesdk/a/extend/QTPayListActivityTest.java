/*
 * Exercises the SDK's payment routes against the test host's server and pay classes whose paid
 * flag each test sets. Each test first logs in with a phone number of its own. It then opens a
 * route (the shop activity, a direct order, the pay dialog's web page, the overlay button or the
 * demo pay screen) and clicks through it. The outcome is read from heard, which the game callback
 * fills, or from ToastUtil's last toast. Payment finishes on another thread, so await polls the
 * host until the callback fires. tearDown resets the static state every test may change, so tests
 * can run in any order.
 */
package com.obtavan.gamesdk.a.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.blocks.thirdpay.AppConnect;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.a.extend.gs.QTGSPayMIUtils;
import com.obtavan.gamesdk.a.extend.uupay.QT_UUPayUtils;
import com.obtavan.gamesdk.activity.QTDemoActivity0;
import com.obtavan.gamesdk.activity.QTDemoActivityPay;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.dialog.QTPayDialog;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The shop, the pay dialog (Alipay and FaFa routes), the overlay pay button and UU pay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTPayListActivityTest {

	/** What the game's QTPayCallback heard last: "start|success|failed code data". */
	String heard;

	/**
	 * Each callback overwrites heard, so only the latest event is kept; await resets it to null
	 * before waiting.
	 */
	QTPayCallback game = new QTPayCallback() {
		public void onQTPayStart(Activity activity, String json) {
			heard = "start " + json;
		}

		public void onQTPaySuccess(Context context, String code, String msg, String data) {
			heard = "success " + code + " " + data;
		}

		public void onQTPayFailed(Context context, String code, String msg, String data) {
			heard = "failed " + code + " " + data;
		}
	};

	/** The demo game, started as a game starts: it registers with the SDK (portrait). */
	QTDemoActivity0 demo;
	String orientation;

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
		demo = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		QTTestHost.settle();
		// Saved so tearDown can restore the static orientation that the landscape test changes.
		orientation = ObtaVan.QTScreenOrientation;
	}

	@After
	public void tearDown() {
		// the game quits: the overlay goes, the shop is gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		QTGSPayMIUtils.destroyUI();
		QTPayListActivity.mQTPayListActivity = null;
		ObtaVan.QTScreenOrientation = orientation;
		PayTask.setPaid(false);
		AppConnect.setPaid(false);
	}

	@Test
	public void shopPaysProductUnpaidThenPaidAndCloses() throws Exception {
		login("13800000031");
		ObtaVan.qt_openShop(demo, game, true);
		QTPayListActivity shop = next(QTPayListActivity.class);
		QTTestHost.settle();
		List<String> texts = shot(shop, "shop");
		assertTrue(texts.toString(), texts.contains("支付遇到问题请联系客服"));
		assertTrue(texts.toString(), texts.contains("330钻石，多送30"));
		assertTrue(texts.toString(), texts.contains("￥30"));

		View row = plate(shop, 0, "qt_plate_gspaylist_1");
		row.performClick();
		await();
		// With PayTask unpaid, the first click ends in the failed callback with code -1. The same
		// row is clicked again after setPaid(true) to reach the success branch.
		assertTrue(heard, heard.startsWith("failed -1 "));

		PayTask.setPaid(true);
		row.performClick();
		await();
		// The success data is JSON naming the first plate's product, checked by substring rather
		// than parsed.
		assertTrue(heard, heard.startsWith("success 0 {") && heard.contains("\"productName\":\"60钻石\""));
		assertEquals("支付成功", toast());

		shop.findViewById(ResourceUtil.getId(shop, "qt_img_paylist_close")).performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void payByOrderFieldsGivesGameItsOrderBack() throws Exception {
		login("13800000034");
		PayTask.setPaid(true);
		ObtaVan.qt_payProductByObtaVan(demo, "order9", "金币", "1", "lv3+1", game);
		await();
		assertTrue(heard, heard.startsWith("success 0 {") && heard.contains("\"orderId\":\"order9\"")
				&& heard.contains("\"ext\":\"lv3+1\""));
	}

	@Test
	public void fafaPageStartpayPaysThroughAlipay() throws Exception {
		login("13800000032");
		demo.findViewById(ResourceUtil.getId(demo, "qt_btn_go_pay")).performClick();
		WebView web = payPage();
		// the WebView loads the cashier page (started, finished) and runs its button:
		// obtavan.startpay('<pre_order>')
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		QTTestHost.settle();
		String url = shadowOf(web).getLastLoadedUrl();
		// The page is fetched again over HTTP from the URL the WebView loaded, and the regex takes
		// startpay's single-quoted argument so the test can call the JavaScript interface itself.
		Matcher m = Pattern.compile("obtavan\\.startpay\\('([^']*)'\\)").matcher(get(url));
		assertTrue(url, m.find());
		((QTPayDialog.JsObject) shadowOf(web).getJavascriptInterface("obtavan")).startpay(m.group(1));
		// Polls up to 200 settles for the cancel toast, because the Alipay call ends on another
		// thread. A timeout shows up as a failure of the assert below.
		for (int i = 0; i < 200 && !"用户中途取消".equals(toast()); i++)
			QTTestHost.settle();
		assertEquals("用户中途取消", toast());
		// The server log shows that the pay-send request succeeded, even though the client then
		// reports a cancel.
		assertTrue(QTServer.getLog().toString(), QTServer.getLog().contains("/v1/pay/send/alipay err=0"));
	}

	@Test
	public void fafaOrderKeepsNameWithPlusAndAmpersand() throws Exception {
		login("13800000036");
		PayTask.setPaid(true);
		ObtaVan.qt_payProductByObtaVanFaFa(demo, "order7", "金币+1&礼包", "1", "a=b", game);
		WebView web = payPage();
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		QTTestHost.settle();
		String page = get(shadowOf(web).getLastLoadedUrl());
		// The product name with '+' and '&' must come back unchanged, both in the page and in the
		// callback's data, so any encoding along the way has to round-trip.
		assertTrue(page, page.contains("金币+1&礼包"));
		Matcher m = Pattern.compile("obtavan\\.startpay\\('([^']*)'\\)").matcher(page);
		assertTrue(m.find());
		((QTPayDialog.JsObject) shadowOf(web).getJavascriptInterface("obtavan")).startpay(m.group(1));
		await();
		assertTrue(heard, heard.contains("\"productName\":\"金币+1&礼包\"") && heard.contains("\"ext\":\"a=b\""));
	}

	@Test
	public void overlayButtonOpensShopThatPaysThroughUUPayAndClosesIt() throws Exception {
		login("13800000035");
		// One second of idling lets the overlay pay button be added to the window manager after
		// login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ImageView pay = null;
		// The last ImageView added to the window manager is taken as the overlay button; if there
		// is none, pay stays null and the next line throws.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(
				demo.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (v instanceof ImageView)
				pay = (ImageView) v;
		assertNotNull(pay.getDrawable());
		assertTrue(pay.getLayoutParams().width > 0);

		pay.performClick();
		QTPayListActivity shop = next(QTPayListActivity.class);
		QTTestHost.settle();
		plate(shop, 0, "qt_plate_gspaylist_1").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// On this route the outcome is read from the toast text, not from heard.
		assertTrue(toast(), toast().startsWith("onQTPayFailed code -1 msg "));
		pay.performClick();
		// A second tap on the overlay button while the shop is open finishes the shop.
		assertTrue(shop.isFinishing());
	}

	@Test
	public void demoShopInLandscapeHandsProductToGameAndUUPayAnswers() throws Exception {
		login("13800000033");
		// Set before the pay screen is built so it lays out in landscape; tearDown restores the
		// saved value.
		ObtaVan.QTScreenOrientation = ObtaVan.SCREEN_LANDSCAPE;
		QTDemoActivityPay act = Robolectric.buildActivity(QTDemoActivityPay.class).setup().get();
		act.findViewById(ResourceUtil.getId(act, "qt_btn_pay")).performClick();
		QTPayListActivity shop = next(QTPayListActivity.class);
		QTTestHost.settle();
		shot(shop, "shop_land");
		plate(shop, 0, "qt_plate_gspaylist_2").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Here the shop hands the chosen product to the game as an onQTPayStart toast, whose JSON
		// names p2 from the second plate.
		assertTrue(toast(), toast().startsWith("onQTPayStart {") && toast().contains("\"name\":\"p2\""));

		// Called directly: with AppConnect unpaid it gives "failed -1 ext1", and after
		// setPaid(true) it gives "success 0 ext2". heard is compared whole.
		QT_UUPayUtils.qt_uupay(act, "13800000033", "o1", "600", "ext1", "", "", game);
		assertEquals("failed -1 ext1", heard);
		AppConnect.setPaid(true);
		QT_UUPayUtils.qt_uupay(act, "13800000033", "o2", "600", "ext2", "", "", game);
		assertEquals("success 0 ext2", heard);
	}

	/** Logs in as a game does without the dialog: an SMS code, then the bind. */
	private void login(String phone) throws Exception {
		ObtaVan.qt_getCode(demo, m -> { }, phone);
		QTTestHost.settle();
		// QTServer.getCode returns the SMS code the server issued for this phone, so the bind gets
		// a valid code.
		ObtaVan.qt_loginBind(demo, m -> { }, phone, QTServer.getCode(phone));
		QTTestHost.settle();
	}

	/** The WebView of the pay dialog shown last. */
	private static WebView payPage() {
		QTPayDialog dialog = null;
		// If several pay dialogs were shown, the last one wins; with none, dialog stays null and
		// getWindow throws.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof QTPayDialog)
				dialog = (QTPayDialog) d;
		return find(dialog.getWindow().getDecorView(), WebView.class);
	}

	/** Builds the activity started last. */
	private <T extends Activity> T next(Class<T> c) {
		// Read from the application's shadow, since the start may come from the game, the shop or
		// the overlay.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Waits for the game's callback: PayTask runs on a thread of its own. */
	private void await() throws Exception {
		heard = null;
		// Gives up after 200 settles and leaves heard null, so the caller's assert fails instead
		// of the test hanging.
		for (int i = 0; i < 200 && heard == null; i++) {
			QTTestHost.settle();
		}
		// A final idle runs main-thread work the callback queued, such as the toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of ToastUtil's plain toast, last shown. */
	private static String toast() throws Exception {
		Field f = ToastUtil.class.getDeclaredField("toast"), text = ToastUtil.class.getDeclaredField("mText");
		f.setAccessible(true);
		text.setAccessible(true);
		// Reads ToastUtil's private static toast and its mText view by reflection. Returns an
		// empty string when no toast has been made.
		return f.get(null) == null ? "" : ((TextView) text.get(f.get(null))).getText().toString();
	}

	/** A product plate of the shop's row. */
	private static View plate(QTPayListActivity shop, int row, String id) {
		// row indexes a child of the list content layout; id then picks a plate inside that row.
		return ((LinearLayout) shop.findViewById(ResourceUtil.getId(shop, "qt_plate_paylist_content"))).getChildAt(row)
				.findViewById(ResourceUtil.getId(shop, id));
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The whole body is decoded as UTF-8 so that Chinese product names match.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static <T extends View> T find(View v, Class<T> c) {
		// Depth-first search that checks the node itself before its children and returns the first
		// match, or null when there is none.
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null)
					return t;
			}
		return null;
	}

	private List<String> shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// Writes a PNG under target for inspection, then collects every text on the screen for the
		// caller's asserts.
		QTTestHost.screenshot(root, "target/j3_" + name + ".png");
		List<String> texts = new ArrayList<String>();
		QTTestHost.texts(root, texts);
		return texts;
	}
}
