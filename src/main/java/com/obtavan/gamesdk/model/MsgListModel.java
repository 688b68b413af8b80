/*
 * Holds a message-page row as strings that start as "". Every field except link has a setter, so
 * rows can be built in code as well as bound.
 */
package com.obtavan.gamesdk.model;

/**
 * A row of the message page (/v1/home/message or conf5 "msg"). link is the icon URL.
 */
public class MsgListModel {

	String id = "";
	String name = "";
	String desc = "";
	String link = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getLink() {
		return link;
	}
}
