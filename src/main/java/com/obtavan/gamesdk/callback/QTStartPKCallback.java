package com.obtavan.gamesdk.callback;

/**
 * Receives no arguments; the start PK tap passes no data to the implementer.
 */
public interface QTStartPKCallback {
	
	/**
	 * <p>qt 当点开始PK时调用。</p>
	 */
	void onStartPK();
}
