package com.obtavan.gamesdk.callback;

import android.app.Activity;
import android.content.Context;

/**
 * Start receives only the pay JSON. Success and failure also receive a code ("0" paid, "-1" not)
 * and a message.
 */
public interface QTPayCallback {
	
	/**
	 * 
	 * qt 支付开始时的回调
	 *
	 * @param activity 当前的
	 * @param pJsonStr
	 */
	public void onQTPayStart(Activity activity, String pJsonStr);
	
	/**
	 * 
	 * qt 如果支付成功
	 *
	 * @param context
	 * @param code
	 * @param msg
	 */
	public void onQTPaySuccess(Context context, String code, String msg, String pJsonStr);
	
	/**
	 * 
	 * qt 如果支付失败
	 *
	 * @param context
	 * @param code
	 * @param msg
	 */
	public void onQTPayFailed(Context context, String code, String msg, String pJsonStr);
}
