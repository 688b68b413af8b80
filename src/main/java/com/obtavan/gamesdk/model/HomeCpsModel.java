/*
 * Holds five read-only strings that start as "". type and ext are not interpreted here, so callers
 * compare type as text and parse ext themselves.
 */
package com.obtavan.gamesdk.model;

/**
 * A circle tile of the home page (/v1/home/index "cps"). type "0" is a link; ext is JSON text.
 */
public class HomeCpsModel {

	String id = "";
	String type = "";
	String content = "";
	String pic1_url = "";
	String ext = "";

	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getContent() {
		return content;
	}
	public String getPic1_url() {
		return pic1_url;
	}
	public String getExt() {
		return ext;
	}
}
