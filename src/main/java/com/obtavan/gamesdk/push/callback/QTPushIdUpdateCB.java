package com.obtavan.gamesdk.push.callback;

/**
 * 推送 id 初始化的结果（QTPushConfig.initPushId）
 */
public interface QTPushIdUpdateCB {

	/**
	 * 生成并写入了新的推送 id
	 */
	public void onHasUpdate(String newPushId);

	/**
	 * 沿用已存的推送 id
	 */
	public void onNoUpdate(String pushId);

	/**
	 * 出错，id 没有写入
	 */
	public void onError(String msg);
}
