/*
 * Runs an in-game payment dialog in one of two modes, chosen by the constructor and stored in
 * state. With a prepared request string (state 0), it asks the server for Alipay order info as
 * soon as the window is attached and runs PayTask on a worker thread. With order fields (state 1),
 * it asks the server for a page URL, loads it in a WebView, and lets that page call startpay
 * through the obtavan bridge, which rebuilds pStr and reuses the Alipay path. Every outcome
 * reports to QTPayCallback and then sends MESSAGE_DISMISS, which the handler turns into dismiss.
 */
package com.obtavan.gamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.alipay.sdk.app.PayTask;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.base.BaseDialog;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Map;

public class QTPayDialog extends BaseDialog{
	private static final String TAG = "QTPayDialog ";
	/**
	 * Static, so it is shared by every instance: show sets it, and while it is false,
	 * onHandleMessage drops every message.
	 */
	public static boolean hasShowDialog = false;
	Activity act;
	/**
	 * Request body for qt_getAlipayMsg; in state 0 it comes from the constructor, in state 1
	 * startpay writes it before calling doPay.
	 */
	String pStr = "";
	/**
	 * 0 means pay straight from pStr, 1 means show the server's web page first; onCreate and
	 * onAttachedToWindow branch on it.
	 */
	private int state = 0;
	String orderId = "";
	String pName = "";
	String money = "";
	String extInfo = "";
	QTPayCallback mQTPayCallback;

	/**
	 * Private message codes handled in onHandleMessage, sent from callbacks, worker threads and
	 * WebView hooks.
	 */
	final int MESSAGE_DISMISS = 1002;
	final int MESSAGE_LOAD_URL = 1003;
	
	/**
	 * Set by doPrepare's callback from the reply's url; it is loaded on MESSAGE_LOAD_URL and is
	 * the origin that isFaFaPage checks against.
	 */
	String fafaUrl = "";
	/**
	 * Volatile because the WebViewClient writes it on the UI thread while JsObject methods, which
	 * WebView calls on its own bridge thread, read it.
	 */
	volatile String currentPageUrl = "";
	WebView mWebView;
	MyWebViewClient mMyWebViewClient;
	MyWebChromeClient mMyWebChromeClient;
	
	@Override
	protected void onHandleMessage(Message msg) {
		if(!hasShowDialog){
			return;
		}
		switch (msg.what) {
		case MESSAGE_DISMISS:
			// Sends REMOVE_PROGRESS, the same message onPageFinished sends, before the dialog goes away.
			sendMessage(REMOVE_PROGRESS);
			dismiss();
			break;
		case MESSAGE_LOAD_URL:
			// The URL is loaded from the handler rather than inside the request callback; fafaUrl
			// was stored just before this message was sent.
			mWebView.loadUrl(fafaUrl);
			break;
		default:
			break;
		}
	}
	
	/**
	 * @param alipayUrl 支付宝支付方式
	 */
	public QTPayDialog(Activity act, int theme, String alipayUrl, QTPayCallback callback) {
		super(act, theme);
		this.act = act;
		// State 0 makes onAttachedToWindow call doPay with alipayUrl as the request string.
		state = 0;
		this.pStr = alipayUrl;
		orderId = "";
		pName = "";
		money = "";
		extInfo = "";
		setOwnerActivity(act);
		this.mQTPayCallback = callback;
	}
	
	public QTPayDialog(Activity act, int theme, String orderId, String pName, String money, String extInfo, QTPayCallback callback) {
		super(act, theme);
		this.act = act;
		this.orderId = orderId;
		this.pName = pName;
		this.money = money;
		this.extInfo = extInfo;
		pStr = "";
		// pStr stays empty in state 1 until startpay fills it.
		state = 1;
		setOwnerActivity(act);
		this.mQTPayCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout contentView = new RelativeLayout(getContext());
		// Only state 1 builds a WebView; in state 0 the content is an empty layout and the dialog
		// only hosts the progress display.
		if(state==1){
			mWebView = new WebView(getContext());
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setSupportZoom(false);
			webSettings.setJavaScriptEnabled(true);
			// Exposes JsObject to page scripts as window.obtavan; only its @JavascriptInterface
			// methods can be called.
			mWebView.addJavascriptInterface(new JsObject(this), "obtavan");
			mMyWebViewClient = new MyWebViewClient(this);
			mWebView.setWebViewClient(mMyWebViewClient);
			mMyWebChromeClient = new MyWebChromeClient(this);
			mWebView.setWebChromeClient(mMyWebChromeClient);
			mWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
			mWebView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			mWebView.setScrollbarFadingEnabled(false);
			// The code treats a 200 by 200 size as not yet measured and calls initLayoutWH before
			// using layoutW for the WebView width.
			if(ObtaVan.layoutW == 200 && ObtaVan.layoutH == 200){
				ObtaVan.initLayoutWH(getContext());
			}
			LayoutParams params = new LayoutParams(ObtaVan.layoutW, LayoutParams.WRAP_CONTENT);
			contentView.addView(mWebView, params);
		}
		// Sets the window to the same layoutW width, centred, with height following the content.
		initWH(getContext());
		setContentView(contentView);
	}

	
	@Override
	public void show() {
		LogDebugger.println(TAG + " hasShowDialog="+hasShowDialog);
		// A call while the flag is already set dismisses this dialog instead of showing it.
		if(!hasShowDialog){
			hasShowDialog = true;
			super.show();
		}else{
			dismiss();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The request starts only once the window is attached, so progress and dismiss messages
		// act on a dialog that is on screen.
		if(state==0){
			doPay();
		}else{
			doPrepare();
		}
	}

	@Override
	protected void initWH(Context context) {
		if(ObtaVan.layoutW == 200 && ObtaVan.layoutH == 200){
			ObtaVan.initLayoutWH(context);
		}
		Window mWindow = getWindow();
		android.view.WindowManager.LayoutParams params = mWindow.getAttributes();
		params.width = ObtaVan.layoutW;
		params.height = LayoutParams.WRAP_CONTENT;
		LogDebugger.info("initWH", "w "+ObtaVan.layoutW + "h " + ObtaVan.layoutH );
		params.gravity = Gravity.CENTER;
		mWindow.setAttributes(params);
	}

	public void doPrepare(){
		// Guarded by processingFlag, so a repeat call while it is true sends no second request.
		if(!processingFlag){
			processingFlag = true;
			sendMessage(SHOW_PROGRESS);
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("orderId", orderId == null?"":orderId);
				jsonData.put("productName", pName == null?"":pName);
				jsonData.put("money", money == null?"":money);
				jsonData.put("ext", extInfo == null?"":extInfo);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed put leaves jsonData null, and the method then returns without sending a
				// request.
				jsonData = null;
			}
			if(jsonData == null){
				return;
			}
			// Example body: gdata= then {"orderId":"A1","productName":"Gem","money":"6","ext":""}
			// URL-encoded, then &area=2, with &area left out when no area is set.
			String pwStr = "gdata="+EncoderUtil.encode(jsonData.toString());
			String area = ObtaVan.qt_getGameArea();
			if(!StringUtils.isNull(area)){
				pwStr += "&area="+area;
			}
			// Success needs code "0" and a data JSON with a non-empty url; any other reply,
			// including a null map, reports failure with the wait-error string and dismisses.
			ObtaVan.qt_getFaFaUrl(act, pwStr, new QT_RequestCallback() {
				@Override
				public void callback(Map<String, String> mMap) {
					if(mMap != null && mMap.get("code") != null){
						String code = mMap.get("code");
						if(!StringUtils.isNull(code) && ("0").equals(code)){
							String dataValue = mMap.get("data");
							if(!StringUtils.isNull(dataValue) && !StringUtils.isNull(JsonUtils.getValue(dataValue, "url"))){
								fafaUrl = JsonUtils.getValue(dataValue, "url");
								sendMessage(MESSAGE_LOAD_URL);
								return;
							}
						}
					}
					String msg = act.getString(ResourceUtil.getStringId(act, "qt_string_wait_error"));
					mQTPayCallback.onQTPayFailed(act, "-1", msg, "");
					sendMessage(MESSAGE_DISMISS);
				}
			});
		}
	}
	
	public void doPay(){
		if(!processingFlag){
			processingFlag = true;
			sendMessage(SHOW_PROGRESS);
			// The reply must carry code "0" and an orderInfo in data; orderData is passed back to
			// the caller unchanged as the last callback argument.
			ObtaVan.qt_getAlipayMsg(act, pStr, new QT_RequestCallback() {

				@Override
				public void callback(Map<String, String> mMap) {
					if(mMap != null && mMap.get("code") != null){
						String flagCode = mMap.get("code");
						if(!StringUtils.isNull(flagCode) && ("0").equals(flagCode)){
							String dataValue = mMap.get("data");
							if(!StringUtils.isNull(dataValue) && !StringUtils.isNull(JsonUtils.getValue(dataValue, "orderInfo"))){
								final String orderInfo = JsonUtils.getValue(dataValue, "orderInfo");
								final String orderData = JsonUtils.getValue(dataValue, "orderData");
								LogDebugger.info("doPay", "orderInfo " + orderInfo);
								LogDebugger.info("doPay", "orderData " + orderData);
								// PayTask.pay blocks until the Alipay flow ends, so it runs on a
								// new thread and only messages come back to the dialog.
								new Thread(){
									@Override
									public void run() {
										try {
											PayTask payTask = new PayTask(act);
											String result = payTask.pay(orderInfo);
											LogDebugger.info("doPay", "result " + result);
											String resultStatus = "";
											String memo = "";
											String res = "";
											// Each key is read as the text between "key={" and the
											// next "}"; for
											// "resultStatus={6001};memo={cancelled};result={}"
											// this gives 6001, cancelled and an empty res, and a
											// missing key leaves its value empty.
											int _i = result.indexOf("resultStatus={");
											int _j = result.indexOf("}", _i);
											if(_i >= 0 && _j > _i){//resultStatus={6001}
												resultStatus = result.substring(_i+"resultStatus={".length(), _j);
											}
											_i = result.indexOf("memo={");
											_j = result.indexOf("}", _i);
											if(_i >= 0 && _j > _i){//memo={用户中途取消}
												memo = result.substring(_i+"memo={".length(), _j);
											}
											_i = result.indexOf("result={");
											_j = result.indexOf("}", _i);
											if(_i >= 0 && _j > _i){//result={}
												res = result.substring(_i+"result={".length(), _j);
											}
											LogDebugger.info("doPay", "resultStatus " + resultStatus + " memo " + memo + " res " + res);
											// Only status 9000 counts as success; any other
											// status, 6001 included, is a failure carrying memo as
											// the message.
											if("9000".equals(resultStatus)){
												mQTPayCallback.onQTPaySuccess(act, "0", memo, orderData+"");
											}else{
												mQTPayCallback.onQTPayFailed(act, "-1", memo, orderData+"");
											}
										} catch (Exception e) {
											e.printStackTrace();
											String msg = act.getString(ResourceUtil.getStringId(act, "qt_string_timeout"));
											mQTPayCallback.onQTPayFailed(act, "-1", msg, orderData+"");
										}
										// Runs after either callback, so the dialog closes
										// whatever the payment outcome.
										sendMessage(MESSAGE_DISMISS);
									}
								}.start();
								return;
							}
							String msg = act.getString(ResourceUtil.getStringId(act, "qt_string_wait_error"));
							mQTPayCallback.onQTPayFailed(act, "-1", msg, "");
							sendMessage(MESSAGE_DISMISS);
						} else {
							// When the code is not "0", the server's msg is used; if it is empty,
							// the message becomes "getPayMsg error" plus the code, e.g. "getPayMsg
							// error 3".
							String msg = "";
							if(StringUtils.isNull(msg = mMap.get("msg"))){
								mQTPayCallback.onQTPayFailed(act, "-1", "getPayMsg error "+flagCode, "");
							} else {
								mQTPayCallback.onQTPayFailed(act, "-1", msg, "");
							}
							sendMessage(MESSAGE_DISMISS);
						}
					}else {
						String msg = act.getString(ResourceUtil.getStringId(act, "qt_string_wait_error"));
						mQTPayCallback.onQTPayFailed(act, "-1", msg, "");
						sendMessage(MESSAGE_DISMISS);
					}
				}
			});
		}
	}
	
	public void dismiss() {
		super.dismiss();
	}
	/**
	 * These helpers resolve resource ids by name against the owning activity.
	 */
	protected int getId(String name) {
		return ResourceUtil.getId(act, name);
	}

	protected int getLayoutId(String name) {
		return ResourceUtil.getLayoutId(act, name);
	}

	protected int getStringId(String name) {
		return ResourceUtil.getStringId(act, name);
	}

	protected int getDrawableId(String name) {
		return ResourceUtil.getDrawableId(act, name);
	}

	protected int getStyleId(String name) {
		return ResourceUtil.getStyleId(act, name);
	}

	protected int getColorId(String name) {
		return ResourceUtil.getColorId(act, name);
	}

	private boolean isFaFaPage() {
		String page = currentPageUrl;
		String base = fafaUrl;
		if (StringUtils.isNull(page) || StringUtils.isNull(base)) {
			return false;
		}
		Uri p = Uri.parse(page);
		Uri f = Uri.parse(base);
		return p.getScheme() != null && p.getScheme().equalsIgnoreCase(f.getScheme())
				&& p.getHost() != null && p.getHost().equalsIgnoreCase(f.getHost())
				&& p.getPort() == f.getPort();
	}

	/**
	 * 发发支付接口
	 */
	public static class JsObject {
		/**
		 * Bridge object exposed to page scripts; it holds the dialog so its calls can read order
		 * fields and send messages.
		 */
		final QTPayDialog dialog;

		public JsObject(QTPayDialog dialog) {
			this.dialog = dialog;
		}

		@JavascriptInterface
		public void startpay(String order) {
			// Calls from any page outside fafaUrl's scheme, host and port are logged and ignored.
			if (!dialog.isFaFaPage()) {
				LogDebugger.info(TAG, "startpay ignored for page " + dialog.currentPageUrl);
				return;
			}
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("orderId", dialog.orderId == null?"":dialog.orderId);
				jsonData.put("productName", dialog.pName == null?"":dialog.pName);
				jsonData.put("money", dialog.money == null?"":dialog.money);
				jsonData.put("ext", dialog.extInfo == null?"":dialog.extInfo);
			} catch (Exception e) {
				e.printStackTrace();
				jsonData = null;
			}

			if(jsonData == null){
				return;
			}
			// Builds the same gdata and area body as doPrepare and then adds the page's pre-order,
			// so a null order gives "&pre_order=" with nothing after it.
			dialog.pStr = "gdata="+EncoderUtil.encode(jsonData.toString());
			String area = ObtaVan.qt_getGameArea();
			if(!StringUtils.isNull(area)){
				dialog.pStr += "&area="+area;
			}
			dialog.pStr += "&pre_order="+ (order==null?"":order);
			dialog.doPay();
	    }

	    @JavascriptInterface
	    public void close() {
	    	// Closing goes through sendMessage like the other dismiss paths, not by calling
	    	// dismiss on the bridge thread.
	    	dialog.sendMessage(dialog.MESSAGE_DISMISS);
	    }
	}

	/**
	 * WebView 客户端
	 */
	static class MyWebChromeClient extends WebChromeClient {
		/**
		 * Sends window.close() from the page to the dialog and turns JS confirm and alert into
		 * native UI.
		 */
		final QTPayDialog dialog;
		MyWebChromeClient(QTPayDialog dialog){
			this.dialog = dialog;
		}
		@Override
		public void onCloseWindow(WebView window) {
			// A page calling window.close() dismisses the whole dialog.
			dialog.sendMessage(dialog.MESSAGE_DISMISS);
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Returning true tells WebView the dialog will answer; OK confirms, and both Cancel
			// and a back-press cancel, so the script's confirm() always gets a result.
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle(ResourceUtil.getStringId(dialog.act, "qt_string_pls_confirm"))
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
				final JsResult result) {
			// The alert becomes a toast and is cancelled at once, so the script does not wait for
			// a button.
			if(message != null){
				ToastUtil.showToast(dialog.act, message);
			}
			result.cancel();
			return true;
		}
	}

	/**
	 * Records the page being loaded, drives progress messages, swaps in an error page on load
	 * failure, and routes non-web links.
	 */
	static class MyWebViewClient extends WebViewClient {
		final QTPayDialog dialog;
		MyWebViewClient(QTPayDialog dialog){
			this.dialog = dialog;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The URL is recorded at page start, so isFaFaPage judges the page now loading; a null
			// URL becomes "" and fails that check.
			dialog.currentPageUrl = url == null ? "" : url;
			LogDebugger.info(TAG, "onPageStarted "+url);
			dialog.sendMessage(SHOW_PROGRESS);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dialog.sendMessage(REMOVE_PROGRESS);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			dialog.sendMessage(REMOVE_PROGRESS);
			// Replaces the content with a fixed network-timeout page after hiding progress.
			dialog.mWebView.loadData("<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>", "text/html; charset=UTF-8", "UTF-8");
		}

		 /**
		  * http and https URLs load in this WebView, and other schemes go to the system as
		  * ACTION_VIEW; for "sms:123?body=a%20b", the intent becomes ACTION_SENDTO to sms:123 with
		  * sms_body "a b". A URL with no scheme or no app to open it is dropped, and the method
		  * returns true in every case.
		  */
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        Uri uri = Uri.parse(url);
		        String scheme = uri.getScheme();
		        if (url.startsWith("http:") || url.startsWith("https:"))
		        {
		        	view.loadUrl(url);
		            return true;
		        }
		        //自定义scheme
		        else {
		            try
		            {
		                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                String[] u = url.split("\\?body=");
		                if (scheme.equalsIgnoreCase("sms") && u.length > 1) {
		                    intent = new
		Intent(Intent.ACTION_SENDTO, Uri.parse(u[0]));
		                    intent.putExtra("sms_body", URLDecoder.decode(u[1]));
		                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                }
		                view.getContext().startActivity(intent);
		            }
		            catch (Exception e)
		            {
		            }
		            return true;
		        }
		    }

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();//证书校验失败时停止加载
		}
	}

}
