package com.obtavan.gamesdk.callback;

import java.util.Map;

/**
 * Called when login or registration finishes, passing a code (0 on success), a message and a
 * result map.
 */
public interface LoginCallback {

	/**
	 * 
	 * <br/>登录/注册完成时的回调
	 *
	 * @param code
	 * @param msg
	 * @param map
	 */
	void callback(int code, String msg, Map map);
}
