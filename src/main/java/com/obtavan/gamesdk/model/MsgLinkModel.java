/*
 * Holds one cached contact as strings that start as "". userid is read-only outside this package,
 * while icon_url, title and num have setters. num is text, so a counter change writes a new
 * string.
 */
package com.obtavan.gamesdk.model;

/**
 * A chat contact kept in the message cache file (FileUtil).
 */
public class MsgLinkModel {

	String userid = "";
	String icon_url = "";
	String title = "";
	String num = "";

	public String getUserid() {
		return userid;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
}
