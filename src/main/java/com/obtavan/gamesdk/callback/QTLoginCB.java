package com.obtavan.gamesdk.callback;

import com.obtavan.gamesdk.model.QTLoginSuccess;

/**
 * 登陆界面的回调：成功时返回登陆信息，失败或关闭时返回信息
 */
public interface QTLoginCB {

	/**
	 * qt 登陆成功
	 *
	 * @param model 登陆信息
	 */
	void onSuccess(QTLoginSuccess model);

	/**
	 * qt 登陆失败或关闭
	 *
	 * @param error 错误信息
	 */
	void onFail(String error);
}
