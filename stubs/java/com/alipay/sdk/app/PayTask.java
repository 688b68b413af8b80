package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (not served here). pay answers unpaid (resultStatus 6001,
 * the user cancelled) unless a test's own call setPaid(true) switched it to paid (9000).
 */
public class PayTask {

	private static volatile boolean paid = false;

	/** 只给测试用：切到已付 / 未付 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * 阻塞直到支付结束，结果形如 resultStatus={9000};memo={...};result={...}
	 */
	public String pay(String orderInfo) {
		// Answers at once with a fixed result, with none of Alipay's payment screens.
		if (paid)
			return "resultStatus={9000};memo={};result={success=\"true\"}";
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
