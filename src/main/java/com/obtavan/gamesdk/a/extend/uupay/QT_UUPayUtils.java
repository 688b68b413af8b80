/*
 * Takes payments through the third-party AppConnect SDK and reports the result to a QTPayCallback.
 * init passes the fixed appKey and ChannelId to the SDK. qt_uupay checks the amount, stamps the
 * order, resolves the virtual-money rate and unit, and calls pay with a MyFeeCallBack that relays
 * the SDK's outcome. stop calls finalize on the SDK. Each call gets the SDK through
 * AppConnect.getInstance with the caller's context, and the keys, URLs and defaults are static
 * fields that these methods share.
 */
package com.obtavan.gamesdk.a.extend.uupay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.blocks.thirdpay.AppConnect;
import com.blocks.thirdpay.FeeCallBack;
import com.blocks.thirdpay.type.FeeType;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QT_UUPayUtils {
	public static final String AppConnectClass = "com.blocks.thirdpay.AppConnect";
	private static int feeType = FeeType.FEE_TYPE_REGEDIT;
	private static String encryptKey = "ENCRYPT_KEY_PLACEHOLDER";
	private static String appKey ="APP_KEY_PLACEHOLDER";
	private static final String ChannelId = "uucun-market";
	private static String appName="战斗喵星人";
	private static String orderId="1200";
	private static String money ="100";
	private static String uupayPassId;
	private static String cpUserId;
	private static String merUrl="http://www.baidu.com";
	private static String bgRetUrl=null;
	private static String virtualMoneyOneYuan="100";
	private static String virtualMoneyName="元宝";

	/**
	 * Any exception from the SDK is printed and swallowed, so the caller gets no sign that init
	 * failed.
	 */
	public static void init(Context aContext){
		try {
			AppConnect.getInstance(aContext).initSdk(appKey, ChannelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * str2Int turns an amount that does not parse into 0. So "abc", "0" or "-5" each toast and
	 * fail with code "-1" and an empty extInfo before the SDK is called, while "0100" passes and
	 * is sent as "100".
	 */
	public static void qt_uupay(final Activity aContext, String account, String orderId , String amount, String extInfo,String aVirtualMoneyRate,String aVirtualMoneyUnit ,QTPayCallback aQTPayCallback){
		try {
			String str_amount = amount;
			int money = StringUtils.str2Int(str_amount, 0);
			if(money<=0){
				ToastUtil.showToast(aContext, "error money "+money);
				aQTPayCallback.onQTPayFailed(aContext, "-1", "error money ", "");
				return;
			}
			MyFeeCallBack qt_feeCallback = new MyFeeCallBack(aContext,aQTPayCallback,extInfo);

			Date now = new Date();
			String st = new SimpleDateFormat("yyyyMMddHHmmss").format(now);
			// The order number is the current time in milliseconds, and st is a 14-digit local
			// timestamp in yyyyMMddHHmmss form.
			String orderNo =  System.currentTimeMillis()+"";

			// A null or empty rate or unit falls back to the class defaults. The rate must be an
			// integer string: Integer.valueOf throws otherwise, and the catch reports onQTPayFailed
			// with code "-1".
			String rate = virtualMoneyOneYuan;
			if(!StringUtils.isNull(aVirtualMoneyRate)){
				rate = aVirtualMoneyRate;
			}
			String unit = virtualMoneyName;
			if(!StringUtils.isNull(aVirtualMoneyUnit)){
				unit = aVirtualMoneyUnit;
			}
			// The caller's orderId and the generated orderNo are sent as separate arguments, and
			// the fixed 1 and the null argument go out the same way on every call.
			AppConnect.getInstance(aContext).pay(account, appKey, encryptKey, String.valueOf(money), merUrl, bgRetUrl, Integer.valueOf(rate), unit, orderId, Integer.valueOf("1"), orderNo, st, null, qt_feeCallback);
		} catch (Exception e) {
			e.printStackTrace();
			aQTPayCallback.onQTPayFailed(aContext, "-1", e.toString(), extInfo);
			return;
		}
	}

	/**
	 * There is no try block here, so an exception from finalize reaches the caller.
	 */
	public static void stop(Context aContext) {
		AppConnect.getInstance(aContext).finalize();
	}
	/**
	 * Maps the SDK's FeeCallBack onto QTPayCallback and echoes extInfo back. Errors report code
	 * "-1" and success reports "0", as the rest of the pay code does.
	 */
	static class MyFeeCallBack implements FeeCallBack{
		String extInfo = "";
		Activity _act;
		QTPayCallback mQTPayCallback;
		public MyFeeCallBack(Activity aContext, QTPayCallback aQTPayCallback,String aExt) {
			this._act = aContext;
			this.mQTPayCallback = aQTPayCallback;
			this.extInfo = aExt;
		}

		/**
		 * Start and end notices are ignored, and only the order outcome reaches the QTPayCallback.
		 */
		@Override
		public void onStart() {
		}

		@Override
		public void onEnd() {
		}

		@Override
		public void onOrderError(int errorCode, String errorDesc) {
			// The SDK's numeric error code is folded into the message string, while the code
			// argument stays "-1".
			Log.d("onError", "错误类型:"+errorCode+ " "+errorDesc);
			if(mQTPayCallback!=null)
			mQTPayCallback.onQTPayFailed(_act, "-1", "错误类型:"+errorCode+ " "+errorDesc,extInfo);
		}

		@Override
		public void onOrderSuccess() {
			if(mQTPayCallback!=null)
			mQTPayCallback.onQTPaySuccess(_act, "0", "支付成功",extInfo);
		}

	};
}
