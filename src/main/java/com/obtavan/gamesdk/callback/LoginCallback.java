package com.obtavan.gamesdk.callback;

import java.util.Map;

/**
 * Called when login or registration finishes, passing the method, type and a result map.
 */
public interface LoginCallback {

	/**
	 * 
	 * <br/>登录/注册完成时的回调
	 *
	 * @param loginMethod
	 * @param loginType
	 * @param map
	 */
	void callback(int loginMethod, String loginType, Map map);
}
