/*
 * Holds six read-only strings that start as "". None is parsed here, so turning dtime into a date
 * and rendering the HTML fields is left to callers.
 */
package com.obtavan.gamesdk.model;

/**
 * A notice row (/v1/message/notice/list). desc and body are HTML, dtime is in seconds.
 */
public class NoticeListModel {

	String id = "";
	String title = "";
	String dtime = "";
	String desc = "";
	String body = "";
	String pic1 = "";

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDtime() {
		return dtime;
	}
	public String getDesc() {
		return desc;
	}
	public String getBody() {
		return body;
	}
	public String getPic1() {
		return pic1;
	}
}
