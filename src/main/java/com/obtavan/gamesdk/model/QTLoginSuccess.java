/*
 * Declares only getIsreg, which returns a string whose values are set by the implementer.
 */
package com.obtavan.gamesdk.model;

/**
 * The login result as a game sees it. LoginInfoModel implements it.
 */
public interface QTLoginSuccess {

	public String getIsreg();
}
