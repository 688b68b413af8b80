/*
 * Holds four read-only strings that start as "". pkmode is text, so testing "above 0" means
 * parsing it first, and "" will not parse.
 */
package com.obtavan.gamesdk.model;

/**
 * A rank of the game (conf3 of the SDK config). id is the rid; pkmode above 0 allows PK.
 */
public class RankConfigModel {

	String id = "";
	String name = "";
	String unit = "";
	String pkmode = "";

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getUnit() {
		return unit;
	}
	public String getPkmode() {
		return pkmode;
	}
}
