package com.blocks.thirdpay;

/**
 * Stand-in for the UU pay SDK's FeeCallBack (not served here): the result of AppConnect.pay.
 */
public interface FeeCallBack {

	void onStart();

	void onEnd();

	void onOrderError(int errorCode, String errorDesc);

	void onOrderSuccess();
}
