package com.obtavan.gamesdk.a.extend;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;

import java.lang.reflect.Method;

public class QTOutActivity extends BaseActivity {

	public static QTQuitCallback mQTQuitCallback = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mWebView != null) {
			try {
				Method localMethod = mWebView.getClass().getMethod("onPause");
				localMethod.invoke(mWebView, new Object[0]);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Method localResumeHtml5 = mWebView.getClass().getMethod("onResume");
			localResumeHtml5.invoke(mWebView, new Object[0]);
		} catch (Exception localIllegalArgumentException3) {
			localIllegalArgumentException3.printStackTrace();
		}
		ObtaVan.setMIShow(false);
	}

	@Override
	protected void init() {		
		super.init();
		url = Config.WEB_DOMAIN+"/web/close/g/"+Config.getAPPID(this);

		qt_gsout_action1 = (TextView) rootView.findViewById(getId("qt_gsout_action1"));
		qt_gsout_action1.setText("继续退出");
		qt_gsout_action1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					QTGSPayMIUtils.destroyUI();
					ObtaVan.setMIDestroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					Class.forName("com.obtavan.gamesdk.a.extend.uupay.QT_UUPayUtils");
					QT_UUPayUtils.stop(QTOutActivity.this);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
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

		mMyWebViewClient = new QTOutActivity$MyWebViewClient(this);
		// 可以拦截到某一个请求
		mWebView.setWebViewClient(mMyWebViewClient);
		mMyWebChromeClient = new QTOutActivity$MyWebChromeClient(this);
		mWebView.setWebChromeClient(mMyWebChromeClient);
		mWebView.setHorizontalScrollBarEnabled(false);// 不显示滚动条
		mWebView.setVerticalScrollBarEnabled(false);// 不显示滚动条
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		mWebView.setScrollbarFadingEnabled(false); // 去掉滚动条

		onRefreshTopbar();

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

			LayoutParams localLayoutParams = new LayoutParams(width, width / 2 +msg_img_height);
			localLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			qt_plate_content.setLayoutParams(localLayoutParams);
			
			mWebView.loadUrl(url);

	}
	
	public static void setMainActivity(QTQuitCallback callback) {
		mQTQuitCallback = callback;
	}	
	
	WebView mWebView;
	QTOutActivity$MyWebViewClient mMyWebViewClient;
	QTOutActivity$MyWebChromeClient mMyWebChromeClient;
	
	private String url = "";
	TextView qt_gsout_action1;
	TextView qt_gsout_action2;
	ImageView qt_gsout_close;
	
	ImageView qt_gsout_msg_img;
	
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
		setTopbarImgIcon(getDrawableImg(getApplicationInfo().icon));
		setTopbarTitle(getApplicationName()+"");
	}
	
	public void hideCustomView() {
		mMyWebChromeClient.onHideCustomView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控返回键
			ObtaVan.setMIShow(true);
		}

		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onStop() {
		if (mWebView != null) {
			mWebView.stopLoading();
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		try {
			if (mWebView != null) {
				mWebView.loadUrl("about:blank");
				mWebView.removeAllViews();
				mWebView.clearView();
				mWebView.setVisibility(View.GONE);
				mWebView.destroy();
				if(rootView!=null) rootView.removeView(mWebView);
				mWebView = null;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		super.onDestroy();
	}
	
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
		} catch (NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}
}
