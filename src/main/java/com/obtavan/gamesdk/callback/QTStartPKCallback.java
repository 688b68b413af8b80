package com.obtavan.gamesdk.callback;

/**
 * Receives no arguments; the implementer reads the PK data with ObtaVan.qt_getPKData().
 */
public interface QTStartPKCallback {
	
	/**
	 * <p>qt 当点开始PK时调用。</p>
	 */
	void onStartPK();
}
