/*
 * Offers one button that opens the shop through ObtaVan.qt_openShop, and reports each payment
 * outcome by logging code, msg and extra through LogDebugger and toasting msg. onCreate registers
 * the click listener and then calls QT_UUPayUtils.init. A click can only be handled after onCreate
 * returns, so init has already run before any payment starts. Two further methods call
 * qt_payProductByObtaVan overloads with fixed arguments and handle results the same way.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.uupay.QT_UUPayUtils;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

public class QTDemoActivityPay extends Activity {

	Button qt_btn_pay;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "qt_demolayoutpay"));
		qt_btn_pay = (Button) findViewById(ResourceUtil.getId(this, "qt_btn_pay"));
		qt_btn_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doPay2();
				
			}
		});
		
		// Runs on every creation of the activity, after the layout and listener are set up.
		QT_UUPayUtils.init(this);
	}
	
	private void doPay(){
		// Pays for one product given only by the identifier "game1.rmb.3". onQTPayStart is left
		// empty, so nothing appears when the payment begins.
		ObtaVan.qt_payProductByObtaVan(QTDemoActivityPay.this,
				"game1.rmb.3", new QTPayCallback() {

					@Override
					public void onQTPayStart(Activity activity, String msg) {

					}

					@Override
					public void onQTPaySuccess(Context context, String code,
							String msg, String extra) {
						LogDebugger.info("onPaySuccess", "code "+code+" msg "+msg +" data "+extra);
						ToastUtil.showToast(QTDemoActivityPay.this, msg);
						
					}

					@Override
					public void onQTPayFailed(Context context, String code,
							String msg, String extra) {
						LogDebugger.info("onPayFailed", "code "+code+" msg "+msg +" data "+extra);
						ToastUtil.showToast(QTDemoActivityPay.this, msg);
						
					}
				});
	}
	
	final void doPay2() {
		// The click handler's path: unlike the other two methods it toasts on start as well. The
		// trailing false is passed straight to qt_openShop.
		ObtaVan.qt_openShop(this, new QTPayCallback() {

			@Override
			public void onQTPayStart(Activity activity, String msg) {
				ToastUtil.showToast(QTDemoActivityPay.this, "onQTPayStart "+msg);
			}

			@Override
			public void onQTPaySuccess(Context context, String code,
					String msg, String extra) {

				LogDebugger.info("onPaySuccess",
						"code " + code + " msg " + msg + " data " + extra);
				ToastUtil.showToast(QTDemoActivityPay.this, msg);
			}

			@Override
			public void onQTPayFailed(Context context, String code, String msg,
					String extra) {

				LogDebugger.info("onPayFailed", "code " + code + " msg " + msg
						+ " data " + extra);
				ToastUtil.showToast(QTDemoActivityPay.this, msg);
			}
		},false);
	}
	
	private void doPay3(){
		// Uses the overload that takes four strings before the callback: an order identifier, a
		// product identifier, then "0.01" and "test". Success and failure are handled exactly as
		// in doPay.
		ObtaVan.qt_payProductByObtaVan(QTDemoActivityPay.this,
				"order123456", "product123456", "0.01", "test",new QTPayCallback() {

					@Override
					public void onQTPayStart(Activity activity, String msg) {

					}

					@Override
					public void onQTPaySuccess(Context context, String code,
							String msg, String extra) {
						LogDebugger.info("onPaySuccess", "code "+code+" msg "+msg +" data "+extra);
						ToastUtil.showToast(QTDemoActivityPay.this, msg);
						
					}

					@Override
					public void onQTPayFailed(Context context, String code,
							String msg, String extra) {
						LogDebugger.info("onPayFailed", "code "+code+" msg "+msg +" data "+extra);
						ToastUtil.showToast(QTDemoActivityPay.this, msg);
						
					}
				});
	}
}
