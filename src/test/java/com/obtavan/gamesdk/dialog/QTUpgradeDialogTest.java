/*
 * Tests the upgrade check run when the demo activity registers the game. A first demo at the same
 * version must show no dialog; after QTServer.setVersion("2.0") a second demo shows
 * QTUpgradeDialog with the upgrade page loaded. The test fetches that page's HTML, extracts the
 * argument of its startDownload call, and calls the JsObject bridge directly. It then expects a
 * non-empty file in Config.FILE_DOWN named by the MD5 of the APK URL plus ".apk", and an install
 * intent for it.
 */
package com.obtavan.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.activity.QTDemoActivity0;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.MD5Util;
import com.obtavan.gamesdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** registerGame's upgrade check: a newer version on the server shows its page, which downloads the APK. */
@RunWith(RobolectricTestRunner.class)
public class QTUpgradeDialogTest {

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
	}

	@Test
	public void offeredUpgradeDownloadsItsFile() throws Exception {
		// same version: nothing offered
		Robolectric.buildActivity(QTDemoActivity0.class).setup();
		QTTestHost.settle();
		// No dialog at all means the same version offers nothing.
		assertNull(ShadowDialog.getLatestDialog());

		// The server now reports a newer version, so the next registration offers the upgrade.
		QTServer.setVersion("2.0");
		QTDemoActivity0 game = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		QTTestHost.settle();
		QTUpgradeDialog dialog = (QTUpgradeDialog) ShadowDialog.getLatestDialog();
		WebView web = (WebView) dialog.findViewById(ResourceUtil.getId(game, "qt_upgrade_web"));
		String page = shadowOf(web).getLastLoadedUrl();
		// The page URL is Config.WEB_DOMAIN plus the upgrade path ending in the offered version.
		assertEquals(Config.WEB_DOMAIN + "/web/upgrade/v/2.0", page);
		// the WebView tells its client the page started and finished
		shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, page);

		// the page's button calls obtavan.startDownload(apk)
		String html;
		// The shadow WebView runs no script, so the page is fetched directly to find what its
		// button would call.
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Captures the single-quoted argument of the first startDownload call in the page.
		Matcher m = Pattern.compile("obtavan\\.startDownload\\('([^']+)'\\)").matcher(html);
		assertTrue(m.find());
		((QTUpgradeDialog.JsObject) shadowOf(web).getJavascriptInterface("obtavan")).startDownload(m.group(1));
		QTTestHost.settle();

		// A non-empty file under that MD5-based name shows the download completed.
		File apk = new File(Config.FILE_DOWN, MD5Util.md5(m.group(1)) + ".apk");
		assertTrue(apk.length() > 0);
		// The install intent is started from the game activity with the file URI and the APK MIME
		// type.
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
