package com.obtavan.gamesdk.callback;

/**
 * 分享的回调
 */
public interface QTOnPopupShareListener {

	/**
	 * qt 分享成功
	 */
	void onSuccess();

	/**
	 * qt 分享取消
	 */
	void onCancel();

	/**
	 * qt 分享出错
	 *
	 * @param errorMsg 错误信息
	 */
	void onErr(String errorMsg);
}
