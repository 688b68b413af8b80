/*
 * Declares a single argument-free hook, onStartQuit, for starting the quit.
 */
package com.obtavan.gamesdk.callback;

/**
 * 
 * <p>用于当玩家点击确认退出按钮后，调用的相关回调。</p>
 * 
 * */
public interface QTQuitCallback {
	void onStartQuit();
}
