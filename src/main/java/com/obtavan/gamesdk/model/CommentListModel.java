/*
 * Holds one comment as strings that start as "". Only id has a setter, so the others are read-only
 * outside this package. sex, f and dtime stay text and are never parsed here.
 */
package com.obtavan.gamesdk.model;

/**
 * A comment row (/v1/sns/cccommentlist, /v1/sns/commentlist). sex "1" is a woman, f is the floor
 * number, dtime is in seconds.
 */
public class CommentListModel {

	String id = "";
	String uid = "";
	String nickname = "";
	String cnickname = "";
	String face_url = "";
	String sex = "";
	String dtime = "";
	String f = "";
	String body = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getCnickname() {
		return cnickname;
	}
	public String getFace_url() {
		return face_url;
	}
	public String getSex() {
		return sex;
	}
	public String getDtime() {
		return dtime;
	}
	public String getF() {
		return f;
	}
	public String getBody() {
		return body;
	}
}
