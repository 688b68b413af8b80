/*
 * Holds a single read-only string, point1, that starts as "".
 */
package com.obtavan.gamesdk.model;

/**
 * The user's points (/v1/user/data).
 */
public class UserDataModel {

	String point1 = "";

	public String getPoint1() {
		return point1;
	}
}
