/*
 * Shows a full-screen quit confirmation page whose message area is a WebView loading a per-app
 * page, with buttons to quit, open the forum, or close and go back. init runs inside
 * BaseActivity's setup and builds the views, wires the two WebView clients, sizes the panel and
 * then loads the page. The nested clients keep a reference to this activity and use its
 * package-visible fields mWebView and qt_gsout_msg_img, so init must assign those before loading.
 * The static mQTQuitCallback, set through setMainActivity, is notified only by the quit button.
 * Page JavaScript can call openBrowser through the "obtavan" interface.
 */
package com.obtavan.gamesdk.a.extend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.gs.QTGSPayMIUtils;
import com.obtavan.gamesdk.a.extend.uupay.QT_UUPayUtils;
import com.obtavan.gamesdk.callback.QTQuitCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.lang.reflect.Method;
import java.net.URLDecoder;

public class QTOutActivity extends BaseActivity {

	/**
	 * Static, so it is shared by every instance and outlives any one of them; while it is null,
	 * quitting only finishes this activity.
	 */
	public static QTQuitCallback mQTQuitCallback = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the full-screen flag is already in place while
		// BaseActivity's creation runs.
		isFullActivity = true;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mWebView != null) {
			try {
				// WebView.onPause is found and called by reflection; any failure is only printed,
				// so pausing the activity goes on regardless.
				Method onPauseMethod = mWebView.getClass().getMethod("onPause");
				onPauseMethod.invoke(mWebView, new Object[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Counterpart of onPause: the WebView is resumed by reflection and any failure is only
			// printed.
			Method onResumeMethod = mWebView.getClass().getMethod("onResume");
			onResumeMethod.invoke(mWebView, new Object[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clears the show flag while this page is in front; the close button and the back key set
		// it back to true before leaving.
		ObtaVan.setMIShow(false);
	}

	@Override
	protected void init() {		
		super.init();
		// The page path ends in the app id, so each game loads its own quit page.
		url = Config.WEB_DOMAIN+"/web/close/g/"+Config.getAPPID(this);

		qt_gsout_action1 = (TextView) rootView.findViewById(getId("qt_gsout_action1"));
		qt_gsout_action1.setText("继续退出");
		qt_gsout_action1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Errors from tearing down the GS pay UI are swallowed so that quitting still
					// proceeds.
					QTGSPayMIUtils.destroyUI();
					ObtaVan.setMIDestroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					// Probes for the UU pay class; if it is absent, ClassNotFoundException skips
					// the stop call and quitting continues.
					Class.forName("com.obtavan.gamesdk.a.extend.uupay.QT_UUPayUtils");
					QT_UUPayUtils.stop(QTOutActivity.this);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
				// finish runs before the callback, so the host receives onStartQuit while this
				// activity is already finishing.
				finish();
				if(mQTQuitCallback!=null ) {
					mQTQuitCallback.onStartQuit();
				}
			}
		});
		
		qt_gsout_action2 = (TextView) rootView.findViewById(getId("qt_gsout_action2"));
		qt_gsout_action2.setText("去论坛看看");
		qt_gsout_action2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {					
				// The forum button leaves without telling the quit callback or changing the show
				// flag.
				ObtaVan.qt_openSNS(getApplicationContext());
				finish();
			}
		});
		
		qt_gsout_close = (ImageView) rootView.findViewById(getId("qt_gsout_close"));
		qt_gsout_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ObtaVan.setMIShow(true);
				finish();
			}
		});
		
		qt_gsout_msg_img = (ImageView) rootView.findViewById(getId("qt_gsout_msg_img"));
		mWebView = (WebView) rootView.findViewById(getId("qt_gsout_msg_web"));
		
		WebSettings webSettings = mWebView.getSettings();
		// 保存密码
		webSettings.setSavePassword(false);
		// 是否保存表单数据
		webSettings.setSaveFormData(false);
		// 支持缩放
		webSettings.setSupportZoom(true);
		// 是否支持js代码
		webSettings.setJavaScriptEnabled(true);
		// 页面中的js可通过 obtavan 调用本类的方法
		mWebView.addJavascriptInterface(this, "obtavan");

		// Both clients are given this activity so they can toggle the loading image and replace
		// the page on errors.
		mMyWebViewClient = new MyWebViewClient(this);
		// 可以拦截到某一个请求
		mWebView.setWebViewClient(mMyWebViewClient);
		mMyWebChromeClient = new MyWebChromeClient(this);
		mWebView.setWebChromeClient(mMyWebChromeClient);
		mWebView.setHorizontalScrollBarEnabled(false);// 不显示滚动条
		mWebView.setVerticalScrollBarEnabled(false);// 不显示滚动条
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		mWebView.setScrollbarFadingEnabled(false); // 去掉滚动条

		onRefreshTopbar();

			// Example: landscape with layoutW 1200 gives a width of 800 and a height of 400 +
			// msg_img_height; portrait with layoutW 720 gives 720 by 360 + msg_img_height. The +1
			// adds one pixel to the image row.
			int relativeLayoutWidth = ObtaVan.layoutW;
			int msg_img_height = getResources().getDimensionPixelSize(
					ResourceUtil.getDimenId(QTOutActivity.this,
							"qt_edit_height"))+1;

			int width;
			if (ObtaVan.QTScreenOrientation.equals("landscape")) {
				width = 2 * ObtaVan.layoutW / 3;
			} else {
				width = ObtaVan.layoutW;
			}

			LayoutParams layoutParams = new LayoutParams(width, width / 2 +msg_img_height);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			qt_plate_content.setLayoutParams(layoutParams);
			
			// Loaded last, after the clients and layout are set, so onPageStarted already finds
			// the image view.
			mWebView.loadUrl(url);

	}
	
	public static void setMainActivity(QTQuitCallback callback) {
		mQTQuitCallback = callback;
	}	
	
	WebView mWebView;
	MyWebViewClient mMyWebViewClient;
	MyWebChromeClient mMyWebChromeClient;
	
	private String url = "";
	TextView qt_gsout_action1;
	TextView qt_gsout_action2;
	ImageView qt_gsout_close;
	
	ImageView qt_gsout_msg_img;
	
	/**
	 * Callable from page JavaScript as obtavan.openBrowser and also used by onPageStarted for .apk
	 * links. A url that StringUtils.isNull rejects skips the launch, and a failed launch is only
	 * printed; in every case the activity then finishes.
	 */
	@JavascriptInterface 
	public void openBrowser(String url) {
		if (!StringUtils.isNull(url)) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	@Override
	public void onRefreshTopbar() {
		// The top bar shows the host app's own launcher icon and label.
		setTopbarImgIcon(getDrawableImg(getApplicationInfo().icon));
		// Concatenating with "" turns a null label into the text "null" instead of passing null
		// on.
		setTopbarTitle(getApplicationName()+"");
	}
	
	public void hideCustomView() {
		mMyWebChromeClient.onHideCustomView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the show flag the same way the close button does, then leaves the key handling
		// to BaseActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控返回键
			ObtaVan.setMIShow(true);
		}

		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onStop() {
		if (mWebView != null) {
			// Stops any load still running once the page is hidden.
			mWebView.stopLoading();
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		try {
			if (mWebView != null) {
				// Teardown order: blank page, clear children and content, hide, destroy, detach
				// from rootView, then drop the reference so the null checks elsewhere skip it;
				// errors are printed and super.onDestroy still runs.
				mWebView.loadUrl("about:blank");
				mWebView.removeAllViews();
				mWebView.clearView();
				mWebView.setVisibility(View.GONE);
				mWebView.destroy();
				if(rootView!=null) rootView.removeView(mWebView);
				mWebView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			// On NameNotFoundException the info becomes null and is passed to getApplicationLabel
			// as is.
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
		} catch (NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}

	/**
	 * A static nested class, so it holds the activity only through its explicit field.
	 */
	static class MyWebChromeClient extends WebChromeClient {

		final QTOutActivity activity;

		MyWebChromeClient(QTOutActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// JavaScript confirm becomes a native dialog: OK confirms, while the Cancel button and
			// dismissing the dialog both cancel, so each way out resolves the JsResult; returning
			// true marks the dialog as handled.
			AlertDialog.Builder builder = null;
			builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle(
					ResourceUtil.getStringId(activity, "qt_string_pls_confirm"))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNeutralButton(android.R.string.cancel,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			builder.show();
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Alerts become toasts, and the result is cancelled at once so the page's script does
			// not wait.
			if (message != null) {
				ToastUtil.showToast(activity, message);
			}
			result.cancel();
			return true;
		}
	}

	static class MyWebViewClient extends WebViewClient {

		final QTOutActivity activity;

		MyWebViewClient(QTOutActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
			LogDebugger.info(activity.TAG, "onPageStarted " + url);
			// The .apk test ignores case, so "GAME.APK" matches; openBrowser then also finishes
			// this activity.
			if (!StringUtils.isNull(url) && url.toLowerCase().endsWith(".apk")) {
				// 当链接为apk文件时，则跳转到浏览器下载
				activity.openBrowser(url);
			} else {
				// The loading image stays visible from page start until onPageFinished hides it.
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
			// Any load error replaces the page with inline HTML holding a centred confirmation
			// line, so the quit buttons stay meaningful offline.
			activity.mWebView
					.loadData(
							"<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:150px;'>确认退出吗？</body></html>",
							"text/html; charset=UTF-8", "UTF-8");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// http and https links stay in this WebView; every other scheme is handed to an
			// external activity.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// Example: "sms:123?body=hi%20there" splits into "sms:123" and a body that
					// decodes to "hi there", which becomes a SENDTO intent with sms_body.
					String[] sms = url.split("\\?body=");
					if (scheme.equalsIgnoreCase("sms") && sms.length > 1) {
						intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse(sms[0]));
						intent.putExtra("sms_body", URLDecoder.decode(sms[1]));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					// A launch failure, such as no app for the scheme, is ignored; returning true
					// means the WebView never loads these URLs itself.
					view.getContext().startActivity(intent);
				} catch (Exception e) {
				}
			}
			return true;
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
				final SslError error) {
			// Every SSL error cancels the load instead of proceeding.
			handler.cancel();
		}

	}
}
