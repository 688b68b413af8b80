/*
 * Steers navigation in the rank WebView. Links outside rankUrl open a separate QTShowWebActivity,
 * http and https links under it load in place, other schemes go to system intents, and .apk links
 * go to the external browser. Page start and finish drive the activity's progress indicator
 * through messages. Load errors replace the page with a fixed notice, and SSL errors cancel the
 * load.
 */
package com.obtavan.gamesdk.activity.rank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTShowWebActivity;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

import java.net.URLDecoder;

class RankWebViewClient extends WebViewClient {
	final QTRankPageActivity activity;

	RankWebViewClient(final QTRankPageActivity activity) {
		this.activity = activity;
	}

	/**
	 * The .apk check ignores case. It returns before SHOW_PROGRESS, so no progress indicator
	 * starts for a download handed to the browser.
	 */
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		LogDebugger.info(activity.TAG, "onPageStarted " + url);
		if (!StringUtils.isNull(url) && url.toLowerCase().endsWith(".apk")) {
			activity.openBrowser(url);
			return;
		}
		activity.sendMessage(BaseActivity.SHOW_PROGRESS);
	}

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
	}

	/**
	 * The inline page declares UTF-8 so its non-ASCII text renders. It is loaded into the
	 * activity's mWebView.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		String content = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head>"
				+ "<body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>";
		activity.mWebView.loadData(content, "text/html; charset=UTF-8", "UTF-8");
	}

	/**
	 * The prefix test runs first and is purely textual. With rankUrl ".../rank", the link
	 * ".../rank/detail" stays in the page, while any other link opens full-screen with sharing
	 * enabled. Inside the prefix, http and https load in this view. Any other scheme becomes a
	 * VIEW intent. An sms link with "?body=", such as "sms:123?body=hi%20there", becomes SENDTO
	 * "sms:123" with sms_body "hi there". A missing handler or a scheme-less URL throws inside the
	 * try and is dropped. Returning true always keeps the WebView from loading the URL itself.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!StringUtils.isNull(activity.rankUrl)
				&& (!url.startsWith(activity.rankUrl))) {
			// 新的activity（QTShowWebActivity）打开另一个url
			Intent intent = new Intent(activity.mContext,
					QTShowWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", "");
			intent.putExtra("needShare", true);
			QTMainActivity.getInstance().startFullIntent(intent);
			return true;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (url.startsWith("http:") || url.startsWith("https:")) {
			view.loadUrl(url);
			return true;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			String uriString[] = url.split("\\?body=");
			if (scheme.equalsIgnoreCase("sms") && uriString.length > 1) {
				intent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse(uriString[0]));
				intent.putExtra("sms_body", URLDecoder
						.decode(uriString[1]));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			view.getContext().startActivity(intent);
		} catch (Exception e) {
		}
		return true;

	}

	/**
	 * Any certificate error stops the load instead of proceeding.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		handler.cancel();
	}
}
