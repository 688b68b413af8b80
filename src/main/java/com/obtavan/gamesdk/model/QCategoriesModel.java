/*
 * Holds four read-only strings that start as "". user is a text flag, not a boolean, so callers
 * compare it as a string.
 */
package com.obtavan.gamesdk.model;

/**
 * A question category (/v1/home/sns "categories" or conf5 "sns"). user "1" means users may
 * ask in it.
 */
public class QCategoriesModel {

	String id = "";
	String name = "";
	String desc = "";
	String user = "";

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDesc() {
		return desc;
	}
	public String getUser() {
		return user;
	}
}
