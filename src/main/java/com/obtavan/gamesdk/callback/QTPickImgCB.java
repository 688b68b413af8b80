package com.obtavan.gamesdk.callback;

/**
 * Cancellation is reported through onFailure; there is no separate cancel method.
 */
public interface QTPickImgCB {
	/**
	 * <br>qt 当处理完成后回调
	 * @param imgLocalPath Image保存地址
	 */
	void onSuccess(String imgLocalPath);
	/**
	 * <br>qt 当处理出错，或者取消时回调
	 * @param errMsg 错误/取消信息
	 */
	void onFailure(String errMsg);
}
