package com.obtavan.gamesdk.callback;

import android.app.Activity;
import android.content.Context;

/**
 * Start receives only the provider order number. Success and failure also receive the qt order
 * number and login type.
 */
public interface QTPayCallback {
	
	/**
	 * 
	 * qt 支付开始时的回调
	 *
	 * @param activity 当前的
	 * @param providerOrderNo
	 */
	public void onQTPayStart(Activity activity, String providerOrderNo);
	
	/**
	 * 
	 * qt 如果支付成功
	 *
	 * @param context
	 * @param providerOrderNo
	 * @param qtOrderNo
	 */
	public void onQTPaySuccess(Context context, String providerOrderNo, String qtOrderNo, String loginType);
	
	/**
	 * 
	 * qt 如果支付失败
	 *
	 * @param context
	 * @param providerOrderNo
	 * @param qtOrderNo
	 */
	public void onQTPayFailed(Context context, String providerOrderNo, String qtOrderNo, String loginType);
}
