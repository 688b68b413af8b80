/*
 * Holds four read-only strings that start as "". data is kept exactly as received so it can be
 * sent back unchanged.
 */
package com.obtavan.gamesdk.model;

/**
 * A rank the user can be challenged on (/v1/fight/pkselect "ranks"). rule is HTML, data is sent
 * back to /v1/fight/pkcreate.
 */
public class PKModel {

	String rid = "";
	String name = "";
	String data = "";
	String rule = "";

	public String getRid() {
		return rid;
	}
	public String getName() {
		return name;
	}
	public String getData() {
		return data;
	}
	public String getRule() {
		return rule;
	}
}
