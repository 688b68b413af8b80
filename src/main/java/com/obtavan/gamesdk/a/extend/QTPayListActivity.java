/*
 * Shows a list of purchasable products fetched from the server and starts a payment when one is
 * tapped. onPrepareData requests the list, keeps the notice text in tip and the parsed products in
 * mEntries, then posts REFRESH so that onRefresh rebuilds the rows: one product per row in
 * portrait and two per row in landscape. A tap reads the QTPayModel stored as the row's tag. It
 * then either pays through ObtaVan.qt_payProductByObtaVan, whose result returns as MSG_PAY_SUCCESS
 * or MSG_PAY_FAILED to onHandleMessage, or hands the product JSON to the static callback's
 * onQTPayStart. The static callback and isObtaVanPay are read when a tap happens and when results
 * arrive, so setQTPayCallback is called beforehand.
 */
package com.obtavan.gamesdk.a.extend;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.gs.ObtaVan4GSUtils;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class QTPayListActivity extends BaseActivity implements OnClickListener {
	
	ImageView qt_img_paylist_close;
	LinearLayout qt_plate_paylist_content;
	TextView qt_txt_paylist_top_tip;
	
	/**
	 * mEntries holds the latest list parsed from the server, and mObjects is the copy that rows
	 * are built from on each refresh.
	 */
	protected ArrayList<QTPayModel>	mEntries	= new ArrayList<QTPayModel>(1);
	protected ArrayList<QTPayModel>	mObjects	= new ArrayList<QTPayModel>(1);
	
	/**
	 * Notice text from the pay-list response; when it is empty, onRefresh hides the top tip view.
	 */
	String tip = "";
	
	/**
	 * 支付回调
	 */
	protected static QTPayCallback	mQTPayCallback	= null;
	/**
	 * When true, a tap pays through ObtaVan.qt_payProductByObtaVan; when false, the tap only
	 * reports onQTPayStart to mQTPayCallback. It stays true until a setQTPayCallback call changes
	 * it.
	 */
	protected static boolean isObtaVanPay = true;
	public static void setQTPayCallback(final QTPayCallback cb) {
		// The one-argument form turns ObtaVan payment off.
		setQTPayCallback(cb, false);
	}
	public static QTPayCallback getQTPayCallback() {
		return mQTPayCallback;
	}
	
	/**
	 * Both values are static, so they outlive any one screen and also apply to the next instance
	 * that opens.
	 */
	public static void setQTPayCallback(final QTPayCallback cb, boolean isObtaVanPay) {
		mQTPayCallback = cb;
		QTPayListActivity.isObtaVanPay = isObtaVanPay;
	}
	
	
	/**
	 * 完成回调
	 */
	protected String resultMemo = "";
	
	// Message 回调
	public static final int	MSG_PAY_SUCCESS	= 3001;
	public static final int	MSG_PAY_FAILED	= 3002;
	
	// 当前Activity
	public static QTPayListActivity mQTPayListActivity;
	/**
	 * Returns the instance assigned in onCreate, or null before any creation and after onDestroy.
	 */
	public static QTPayListActivity getInstance() {
		synchronized (QTPayListActivity.class) {
			if (mQTPayListActivity == null) {
				return null;
			}
			return mQTPayListActivity;
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_PAY_SUCCESS: {
			try {
				ToastUtil.showToast(this, "支付成功");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The tap handler always supplies a non-empty JSON string, so a null obj here only
			// skips the caller callback, not REMOVE_PROGRESS.
			if (msg.obj != null) {
				final String result = (String) msg.obj;
				LogDebugger.info(TAG, "MSG_PAY_SUCCESS  result " + result);
				try {
					// The JSON is parsed back into a model for ObtaVan4GSUtils.paySuccess; a parse
					// failure is caught, so the caller callback and REMOVE_PROGRESS still run.
					QTPayModel model = (QTPayModel) JsonUtils.bindData(result, QTPayModel.class);
					if (model != null) {
						ObtaVan4GSUtils.paySuccess(this, model);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The status passed here is "0", and the failure branch passes "-1"; resultMemo is
				// whatever the last pay callback stored.
				if (mQTPayCallback != null) {// 检测回调
					mQTPayCallback.onQTPaySuccess(this, "0", resultMemo + "",
							result);
				}
			}
			sendMessage(REMOVE_PROGRESS);
		}
		break;
		
		case MSG_PAY_FAILED: {
			// The caller hears of a failure only when both the result and the callback exist;
			// REMOVE_PROGRESS is sent either way.
			if (msg.obj != null && mQTPayCallback != null) {// 检测回调
				try {
					String result = (String) msg.obj;
					
					if (mQTPayCallback != null) {// 检测回调
						mQTPayCallback.onQTPayFailed(this, "-1", resultMemo + "",
								result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sendMessage(REMOVE_PROGRESS);
		}
		break;
		
		}
	}
	
	@Override
	public void onCreate(Bundle mSavedInstanceState) {
		// The flags and the static instance are assigned before super.onCreate, so they are
		// already in place while the base class does its creation work.
		isFullActivity = true;
		isSingleActivity = true;
		mQTPayListActivity = this;
		super.onCreate(mSavedInstanceState);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared after the base teardown, so getInstance returns null once the screen is gone.
		mQTPayListActivity = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back, the close icon and onResume call setMIShow, with true when leaving and false
			// when showing, so the value is restored however the screen is left.
			ObtaVan.setMIShow(true);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void init() {
		super.init();
		qt_plate_paylist_content = (LinearLayout) rootView.findViewById(getId("qt_plate_paylist_content"));
		qt_txt_paylist_top_tip = (TextView) rootView.findViewById(getId("qt_txt_paylist_top_tip"));
		qt_txt_paylist_top_tip.setText("");
		qt_img_paylist_close = (ImageView) rootView.findViewById(getId("qt_img_paylist_close"));
		qt_img_paylist_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ObtaVan.setMIShow(true);
				finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ObtaVan.setMIShow(false);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();
		qt_plate_paylist_content.removeAllViews();
		if (mEntries != null && mEntries.size() > 0) {
			if (mObjects == null) {
				mObjects = new ArrayList<QTPayModel>(1);
			}
			// mObjects is refilled from scratch each time, so products dropped from a new response
			// do not linger.
			mObjects.clear();
			mObjects.addAll(mEntries);
			
			final int mSize = mObjects.size();
			for (int i = 0; i < mSize; i++) {
				View view = null;
				// Landscape pairs products on even indexes: with 5 products, i=0 joins 0 and 1,
				// i=2 joins 2 and 3, and at i=4 the check 5 > 4 gives a single-item row; odd
				// indexes add nothing. Any other orientation value gives one product per row.
				if (ObtaVan.QTScreenOrientation.equals("landscape")) {// 重要，横屏每页显示一个 两个对象
					if (i % 2 == 0) {
						if ((i + 1) > (mSize - 1)) {
							// 创建 只传入一个对象
							view = createItem(mObjects.get(i), null);
						} else {
							// 创建 传入两个对象
							view = createItem(mObjects.get(i),
									mObjects.get(i + 1));
						}
					}
				} else {// 竖屏每页面显示一个
					view = createItem(mObjects.get(i));
				}
				// createItem returns null when inflation or item building fails, and such rows are
				// skipped.
				if (view != null) {
					qt_plate_paylist_content.addView(view);
				}
			}
		}
		if (!StringUtils.isNull(tip)) {
			qt_txt_paylist_top_tip.setText(tip);
			qt_txt_paylist_top_tip.performClick();
		} else {
			qt_txt_paylist_top_tip.setVisibility(View.GONE);
		}
	}
	
	protected View createItem(QTPayModel model) {
		try {
			// Portrait rows use the full-size item layout, because createObjItem is called with
			// isSmall false.
			View layout = mLayoutInflater.inflate(getLayoutId("qtpaylist_item_port"), null, false);
			RelativeLayout plate_1 = (RelativeLayout) layout.findViewById(getId("qt_plate_gspaylist_1"));
			
			View obj_1 = createObjItem(model, false);
			if (obj_1 == null) {
				return null;
			}
			plate_1.addView(obj_1);
			plate_1.setTag(model);
			plate_1.setOnClickListener(this);
			return layout;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	protected View createItem(QTPayModel model1, QTPayModel model2) {
		try {
			View layout = mLayoutInflater.inflate(getLayoutId("qtpaylist_item_land"), null, false);
			RelativeLayout plate_1 = (RelativeLayout) layout.findViewById(getId("qt_plate_gspaylist_1"));
			RelativeLayout plate_2 = (RelativeLayout) layout.findViewById(getId("qt_plate_gspaylist_2"));
			
			View obj_1 = createObjItem(model1, true);
			// If the first product cannot be built, the whole row is dropped, including model2.
			if (obj_1 == null) {
				return null;
			}
			plate_1.addView(obj_1);
			plate_1.setTag(model1);
			plate_1.setOnClickListener(this);
			
			// When model2 is null or cannot be built, the second plate stays empty, with no tag or
			// click listener.
			if (model2 != null) {
				View obj_2 = createObjItem(model2, true);
				if (obj_2 != null) {
					plate_2.addView(obj_2);
					plate_2.setTag(model2);
					plate_2.setOnClickListener(this);
				}
			}
			return layout;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	protected View createObjItem(QTPayModel model, boolean isSmall) {
		// isSmall selects the compact item layout, which fits two products in one landscape row.
		View layout = isSmall ? mLayoutInflater.inflate(getLayoutId("qt_list_item_normal_small"), null, false)
				: mLayoutInflater.inflate(getLayoutId("qt_list_item_normal"), null, false);
		
		ImageView icon = (ImageView) layout.findViewById(getId("qt_img_item_icon"));
		
		// The icon is loaded through Universal Image Loader from pic1_url, using the rectOptions
		// display settings.
		ImageLoader.getInstance().displayImage(model.getPic1_url(), icon, rectOptions);
		
		TextView title = (TextView) layout.findViewById(getId("qt_txt_item_title"));
		title.setText(model.getSubject());
		
		TextView subtitle = (TextView) layout.findViewById(getId("qt_txt_item_subtitle"));
		subtitle.setText(model.getBody());
		
		Button show = (Button) layout.findViewById(getId("qt_btn_item_func"));
		// The button is not clickable, so taps reach the enclosing plate, which carries the model
		// tag and the click listener.
		show.setClickable(false);
		// The money string is shown as received after a yuan sign, so "6" becomes "￥6".
		show.setText("￥" + model.getMoney());
		show.setVisibility(View.VISIBLE);
		return layout;
	}
	
	@Override
	public void onPrepareData() {
		sendMessage(SHOW_PROGRESS);
		
		ObtaVan.qt_getPayListMsg(this, new QT_RequestCallback() {
			@Override
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void callback(final Map map) {
				// The progress indicator is removed before the result is checked, so it also
				// disappears on error.
				sendMessage(REMOVE_PROGRESS);
				// A missing map or code shows a toast and closes the screen. A non-"0" code leaves
				// the screen open with no refresh.
				if (map == null || map.get("code") == null) {
					ToastUtil.showToast(QTPayListActivity.this,
							"getPayListMsg error null");
					finish();
					return;
				}
				
				String code;
				if (!StringUtils.isNull((code = (String) map.get("code")))) {
					if ("0".equals(code)) {
						String data = (String) map.get("data");
						
						tip = JsonUtils.getValue(data, "notice");
						String products = JsonUtils.getValue(data, "products");
						
						if (mEntries != null) {
							mEntries.clear();
						}
						
						// The parsed list replaces mEntries; a null result becomes an empty list,
						// and REFRESH is still posted, so the screen shows no rows.
						mEntries = (ArrayList<QTPayModel>) JsonUtils.bindDataList(products, QTPayModel.class);
						
						if (mEntries == null) {
							mEntries = new ArrayList<QTPayModel>(1);
						}
						
						sendMessage(REFRESH);
					}
				}
			}
		});
	}
	
	boolean isClicked = false;
	
	@Override
	public void onClick(View v) {
		
		// Only views tagged with a QTPayModel act on a tap, which means the plates built by
		// createItem.
		if (v.getTag() == null || !(v.getTag() instanceof QTPayModel)) {
			return;
		}
		final QTPayModel tag = (QTPayModel) v.getTag();
		if (tag == null) {
			return;
		}
		// isClicked blocks a second payment until the pay callback reports back; it is reset in
		// both result handlers and at once on the path without ObtaVan payment.
		if (isClicked) {
			return;
		}
		sendMessage(SHOW_PROGRESS);
		isClicked = true;
		// 调用qt_payProductByObtaVan
		if(isObtaVanPay){
			ObtaVan.qt_payProductByObtaVan(this, tag.getName(), new QTPayCallback() {
				@Override
				public void onQTPaySuccess(Context context, String resultStatus, String resultMemo, String pJsonStr) {
					isClicked = false;
					LogDebugger.info("onPaySuccess", "resultStatus " + resultStatus + " memo " + resultMemo + " pJsonStr " + pJsonStr);
					
					QTPayListActivity.this.resultMemo = resultMemo;
					
					// An empty result string is replaced with the tapped product's JSON, so the
					// message always carries a string to parse.
					if (StringUtils.isNull(pJsonStr)) {
						pJsonStr = tag.toJsonStr();
					}
					
					sendMessage(MSG_PAY_SUCCESS, pJsonStr);
				}
				
				@Override
				public void onQTPayFailed(Context context, String resultStatus, String resultMemo, String pJsonStr) {
					isClicked = false;
					LogDebugger.info("onPayFailed", "resultStatus " + resultStatus + " memo " + resultMemo + " pJsonStr " + pJsonStr);
					
					QTPayListActivity.this.resultMemo = resultMemo;
					
					if (StringUtils.isNull(pJsonStr)) {
						pJsonStr = tag.toJsonStr();
					}
					
					sendMessage(MSG_PAY_FAILED, pJsonStr);
					sendMessage(REMOVE_PROGRESS);
				}
				
				@Override
				public void onQTPayStart(Activity activity, String pJsonStr) {
					
				}
			});
		}else{
			if (mQTPayCallback != null) {
				// On this path the caller gets the product JSON through onQTPayStart, and this
				// screen sends no success or failure message of its own.
				mQTPayCallback.onQTPayStart(this, tag.toJsonStr());
			}
			isClicked = false;
			sendMessage(REMOVE_PROGRESS);
		}
	}
	
}
