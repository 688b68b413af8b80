/*
 * One method receives the request's results as a string-to-string map.
 */
package com.obtavan.gamesdk.callback;

import java.util.Map;

public interface QT_RequestCallback {
	/**
	 * 
	 * <br>Callback：完成后回调（不论请求成功或失败）
	 *
	 * @param map
	 */
	void callback(Map<String, String> map);
}
