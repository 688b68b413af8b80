/*
 * Hosts an in-app web page. init reads the target url, title and share options from the launching
 * intent, sets up a JavaScript-enabled WebView and loads the page, while two inner clients react
 * to page events. MyWebViewClient routes navigation and injects an image-click script at each page
 * start; MyWebChromeClient records the page title and swaps the WebView for full-screen custom
 * views such as video. Pages whose initial url passes isOwnPage also get this activity as the
 * script object obtavan, which exposes openBrowser, showBigImages and shareUrl. The shared fields
 * url, htmlTitle and mCustomView connect these paths to the top-bar share button and the back key.
 */
package com.obtavan.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.PhoneUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.net.URLDecoder;

/**
 * 
 *内置浏览器
 *
 */
public class QTShowWebActivity extends BaseActivity {

	WebView mWebView;
	MyWebViewClient mMyWebViewClient;
	String url = "";
	FrameLayout mFullscreenContainer;
	private FrameLayout mContentView;
	View mCustomView = null;
	CustomViewCallback mCustomViewCallback;
	MyWebChromeClient mMyWebChromeClient;
	private String title = "";
	/**
	 * Assigns window.onload so that, once the page loads, every img src (with 'small/' removed) is
	 * joined into a comma list, and a click on an image calls obtavan.showBigImages with its own
	 * src and that list; the call reaches Java only when init registered the bridge.
	 */
	String insertJavaScript = "javascript:window.onload=function(){var imgs = document.getElementsByTagName('img');var imgUrls = '';"
			+ "for(var i=0; i<imgs.length; i++) { imgUrls += imgs[i].getAttribute('src').replace('small/','') + (i+1 == imgs.length ? '' : ','); imgs[i].onclick = function() {showBig(this);};}"
			+ "function showBig(obj){obtavan.showBigImages(obj.getAttribute('src').replace('small/',''),imgUrls);};}";
	String shareTxt = "";
	
	private boolean needShare = false;
	
	String htmlTitle = "";
	
	/**
	 * Message code that makes onHandleMessage load the current url.
	 */
	final int MSG_START_LOAD = 1000;
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_START_LOAD:
			// mWebView is set to null in onDestroy, so a late message must skip it.
			if(mWebView != null){
				mWebView.loadUrl(url);
			}
			break;
		}
	}
	@SuppressLint("NewApi") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		super.onCreate(savedInstanceState);
		// Hardware acceleration is requested only when PhoneUtils reports API level 14 or higher.
		if(PhoneUtils.getPhoneAndroidSDK() >= 14){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}
	@SuppressLint("NewApi") 
	@Override
	public void onPause() {
		super.onPause();
		if(mWebView != null){
			try{
				// WebView.onPause is invoked by reflection, so a platform without the method only
				// logs the exception instead of crashing.
				mWebView.getClass().getMethod("onPause").invoke(mWebView,(Object[])null);
			}catch(Exception e){
				e.printStackTrace();
			}	
		}
	}
	@SuppressLint("NewApi") 
	@Override
	public void onResume() {
		super.onResume();
		try{
			// This call has no null check, so a null mWebView becomes an exception that is caught
			// and printed.
			mWebView.getClass().getMethod("onResume").invoke(mWebView,(Object[])null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void init() {
		super.init();
		Intent intent = getIntent();
		if(intent != null){
			// getStringExtra returns null for a missing extra, so url, title and shareTxt may be
			// null from here on.
			url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
			shareTxt = intent.getStringExtra("shareTxt");
			needShare = intent.getBooleanExtra("needShare", false);
			
			url = StringUtils.getUrlWithSuffix(this, url);

		}
		mFullscreenContainer = (FrameLayout) rootView.findViewById(getId("qt_web_fullscreen"));
		mContentView = (FrameLayout) rootView.findViewById(getId("qt_web_custom"));
		mWebView = (WebView) rootView.findViewById(getId("qt_web_show_url"));
		WebSettings set = mWebView.getSettings();
		// Password and form-data saving and zoom are off; wide viewport with overview mode fits
		// wide pages to the screen width.
		set.setSavePassword(false);
		set.setSaveFormData(false);
		set.setSupportZoom(false);
		set.setJavaScriptEnabled(true);//启用js
		set.setRenderPriority(RenderPriority.HIGH);
		set.setLoadWithOverviewMode(true);
		set.setUseWideViewPort(true);

		// The bridge is chosen once, from the initial url, and it stays registered for later
		// navigations in this view.
		if(isOwnPage(url)){
			mWebView.addJavascriptInterface(this, "obtavan");
		}
		mMyWebViewClient = new MyWebViewClient();
		mWebView.setWebViewClient(mMyWebViewClient);
		mMyWebChromeClient = new MyWebChromeClient();
		mWebView.setWebChromeClient(mMyWebChromeClient);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		// The first load starts only after both clients are set, so it already goes through them.
		mWebView.loadUrl(url);
		onRefreshTopbar();
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogDebugger.info(TAG, "onPageStarted "+url);
			if(!StringUtils.isNull(url)){
				// Links ending in .apk, in any letter case, go to an external viewer and skip the
				// progress indicator and the script injection.
				if(url.toLowerCase().endsWith(".apk")){
					openBrowser(url);
					return;
				}
			}
			sendMessage(SHOW_PROGRESS);
			if(!StringUtils.isNull(insertJavaScript)){
				view.loadUrl(insertJavaScript);
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			sendMessage(REMOVE_PROGRESS);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error replaces the content with a local, centered UTF-8 message page.
			mWebView.loadData("<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head>"+
					"<body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>", "text/html; charset=UTF-8", "UTF-8");
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url); 
			String scheme = uri.getScheme();
			// Non-http(s) links leave the WebView. For example, 'sms:123?body=hi%20there' splits
			// into 'sms:123' and 'hi%20there', giving ACTION_SENDTO with sms_body 'hi there',
			// while 'tel:123' becomes a plain ACTION_VIEW. Errors such as a null scheme or no app
			// to handle the link are swallowed, and the link still counts as handled.
			if (!url.startsWith("http:") && !url.startsWith("https:") ) { 
				try {
					 Intent  intent=new Intent(Intent.ACTION_VIEW, uri);
					 String[] msgs = url.split("\\?body=");
					 if(scheme.equalsIgnoreCase("sms") && msgs.length > 1){
						 
						 intent=new Intent(Intent.ACTION_SENDTO, Uri.parse(msgs[0]));
						 intent.putExtra("sms_body", URLDecoder.decode(msgs[1]));
						 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 }
					 view.getContext().startActivity(intent);
				} catch (Exception e) { }
				return true;
			}
			// In a bridged page, any link outside the configured domains opens in the system
			// browser, so link clicks never load foreign pages into the bridged view.
			if(isOwnPage(QTShowWebActivity.this.url) && !isOwnPage(url)){
				openBrowser(url);
				return true;
			}
			// Other http(s) links are loaded here, and returning true keeps navigation inside this
			// view.
			view.loadUrl(url); 
			return true; 
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}
	}
	
	class MyWebChromeClient  extends WebChromeClient 
	{
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Kept for the share button, which uses it when no shareTxt was supplied.
			htmlTitle = title;
		}
		public void onShowCustomView(View view, CustomViewCallback callback) {
			mWebView.setVisibility(View.GONE);
			// if a view already exists then immediately terminate the new one
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			try{	
				// The view and its callback are saved so that onHideCustomView and inCustomView
				// can find them later.
				mFullscreenContainer.addView(view);
				mCustomView = view;
				mCustomViewCallback = callback;
				mFullscreenContainer.setVisibility(View.VISIBLE); 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		public void onHideCustomView() {
			// If no custom view is showing, the method returns here, so repeated calls do nothing.
			if (mCustomView == null) {
				return;   
			}
			mCustomView.setVisibility(View.GONE);
			try{
				mFullscreenContainer.removeView(mCustomView);
				mCustomView = null;
				mFullscreenContainer.setVisibility(View.GONE); 
				// WebView is told that the custom view is gone before the page view is shown
				// again.
				mCustomViewCallback.onCustomViewHidden(); 
				mWebView.setVisibility(View.VISIBLE);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onCloseWindow(WebView window) {
			// A window.close() from the page finishes the activity.
			finish();
		}
	
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final android.webkit.JsResult result) {
			// Shows a native dialog for window.confirm: OK confirms, while Cancel or dismissing
			// the dialog cancels. Returning true tells WebView that the result is handled here.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder
					.setTitle(ResourceUtil.getStringId(QTShowWebActivity.this, "qt_string_pls_confirm"))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNeutralButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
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
				final android.webkit.JsResult result) {
			// window.alert becomes a toast, and the result is cancelled at once so the script does
			// not wait for it.
			if(message != null){
				ToastUtil.showToast(QTShowWebActivity.this, message);
			}
			result.cancel();
			return true;
		}
	
	}
	
	// obtavan 桥只给本站网页：有桥的页面里别站的链接用系统浏览器打开
	final boolean isOwnPage(String u) {
		return u != null && (u.startsWith(Config.WEB_DOMAIN + "/") || u.startsWith(Config.FAFA_DOMAIN + "/"));
	}

	@JavascriptInterface
	public void openBrowser(String url) {
		// Called from Java and from page script alike; a malformed url or a missing handler app is
		// only logged.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void showBigImages(String url,String urls) { 
		
		// Empty entries are dropped, and the clicked url's position becomes the start index. With
		// url 'b' and urls 'a,,b', the result is ['a','b'] with index 1; if url is not in the
		// list, the index stays 0.
		if(StringUtils.isNull(urls)){
			return;
		}
		int selectp = 0;
		String[] imgUrls = urls.split(",");
		int count = 0;
		for(String img:imgUrls){
			if(!StringUtils.isNull(img)){
				count ++;
			}
		}
		if(count > 0){
			String[] newUrls = new String[count];
			count = 0;
			for(String s:imgUrls){
				if(!StringUtils.isNull(s)){
					newUrls[count] = s;
					if(s.equals(url)){
						selectp = count;
					}
					count ++;
				}
			}
			Intent intent = new Intent(mContext, QTShowImgsActivity.class);
			intent.putExtra("imageUrls", newUrls);	
			intent.putExtra("imageindex", selectp);
			// Started through the main activity's startFullIntent when an instance exists, and
			// otherwise from this activity.
			if(QTMainActivity.getInstance() != null){
				QTMainActivity.getInstance().startFullIntent(intent);
			}else{
				startActivity(intent);
			}	
		}
	}
	
	@JavascriptInterface
	public void shareUrl(final String sTitle,final String sTxt,final String sUrl) {
		try {
			LogDebugger.println("shareUrl sTitle "+sTitle+" sTxt "+sTxt+" sUrl "+sUrl);
			String title = sTitle;
			// A blank title from the page falls back to the application label.
			if(StringUtils.isNull(sTitle)){
				title = getApplicationName();
			}
			popSharePlate(title, sTxt, "", null, sUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(title);
		// The share button appears only when shareTxt was given or needShare was set.
		if(!StringUtils.isNull(shareTxt) || needShare){
			setTopbarFunc(getDrawableImg(getDrawableId("qt_icon_share")), new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String appName = getApplicationName();
							
							String appUrl = StringUtils.getUrlWithShare(QTShowWebActivity.this,  url);
							
							String txt = "";
							
							// Share text uses the supplied shareTxt first, then the received page
							// title, then the share url. For example, with no shareTxt and
							// htmlTitle 'News', the shared text is 'News'.
							if(!StringUtils.isNull(shareTxt)){
								txt = shareTxt;
							}else if(!StringUtils.isNull(htmlTitle)){
								txt = htmlTitle;
							}else{
								txt = appUrl;
							}
							
							popSharePlate(appName, txt, "", null, appUrl);
						}
					});
		}
	}
	
	// 是否全屏
	public boolean inCustomView() {
		// True while a full-screen custom view is shown.
		return (mCustomView != null);
	}
	
	// 隐藏视频全屏
	public void hideCustomView() {
		mMyWebChromeClient.onHideCustomView();
	}

	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果全屏播放视频,则按返回键时,停止播放,并退出全屏。
		if ((keyCode == KeyEvent.KEYCODE_BACK) && inCustomView()) {
			hideCustomView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStop() {
		if (mWebView != null){
			// Any pending load stops once the activity is no longer visible.
			mWebView.stopLoading();
		}
		super.onStop();
	}

	// 停止播放,并且将webview置为null
	@Override
	public void onDestroy() {
		try {
			if (mWebView != null) {
				// The page is replaced with about:blank before the view is destroyed and detached;
				// setting the field to null lets onPause and onHandleMessage skip it.
				mWebView.loadUrl("about:blank");
				mWebView.removeAllViews();
				mWebView.clearView();
				mWebView.setVisibility(View.GONE);
				mWebView.destroy();
				if (rootView != null){
					rootView.removeView(mWebView);
				}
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
			// The label comes from this package's application info.
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}
}
