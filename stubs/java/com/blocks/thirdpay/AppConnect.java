package com.blocks.thirdpay;

import android.content.Context;

/**
 * Stand-in for the UU pay SDK's AppConnect (not served here). pay answers unpaid
 * (onOrderError) unless a test's own call setPaid(true) switched it to paid (onOrderSuccess).
 */
public class AppConnect {

	private static AppConnect instance;
	private static volatile boolean paid = false;

	/** 只给测试用：切到已付 / 未付 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect();
		return instance;
	}

	public void initSdk(String appKey, String channelId) {
	}

	/**
	 * 回调次序：onStart，然后 onOrderSuccess 或 onOrderError，最后 onEnd
	 */
	public void pay(String account, String appKey, String encryptKey, String amount, String merUrl,
			String bgRetUrl, int rate, String unit, String orderId, int count, String orderNo,
			String time, String ext, FeeCallBack callBack) {
		callBack.onStart();
		if (paid)
			callBack.onOrderSuccess();
		else
			callBack.onOrderError(-1, "未支付");
		callBack.onEnd();
	}

	/** 释放实例 */
	@Override
	public void finalize() {
		instance = null;
	}
}
