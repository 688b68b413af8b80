/*
 * Holds seven read-only strings that start as "". ext, link and dtime are neither parsed nor
 * checked here, so callers must read them themselves.
 */
package com.obtavan.gamesdk.model;

/**
 * A login notice (/v1/game/popup).
 */
public class PopModel {

	String id = "";
	String title = "";
	String content = "";
	String pic1 = "";
	String link = "";
	String dtime = "";
	String ext = "";

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getPic1() {
		return pic1;
	}
	public String getLink() {
		return link;
	}
	public String getDtime() {
		return dtime;
	}
	public String getExt() {
		return ext;
	}
}
