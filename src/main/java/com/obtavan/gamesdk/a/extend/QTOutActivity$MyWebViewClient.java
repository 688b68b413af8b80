package com.obtavan.gamesdk.a.extend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.View;

import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

import java.net.URLDecoder;

class QTOutActivity$MyWebViewClient extends WebViewClient {

	final QTOutActivity activity;

	QTOutActivity$MyWebViewClient(QTOutActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
		LogDebugger.info(activity.TAG, "onPageStarted " + url);
		if (!StringUtils.isNull(url) && url.toLowerCase().endsWith(".apk")) {
			// 当链接为apk文件时，则跳转到浏览器下载
			activity.openBrowser(url);
		} else {
			if (activity.qt_gsout_msg_img != null)
				activity.qt_gsout_msg_img
						.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		if (activity.qt_gsout_msg_img != null)
			activity.qt_gsout_msg_img.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		activity.mWebView
				.loadData(
						"<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:150px;'>确认退出吗？</body></html>",
						"text/html; charset=UTF-8", "UTF-8");
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (url.startsWith("http:") || url.startsWith("https:")) {
			view.loadUrl(url);
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				String[] sms = url.split("\\?body=");
				if (scheme.equalsIgnoreCase("sms") && sms.length > 1) {
					intent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse(sms[0]));
					intent.putExtra("sms_body", URLDecoder.decode(sms[1]));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				view.getContext().startActivity(intent);
			} catch (Exception e) {
			}
		}
		return true;
	}

	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
			final SslError error) {
		handler.cancel();
	}

}
