/*
 * Carries one message as strings that start as "". Only fid, the sender, has a setter.
 * Serializable works here because every field is a String, so a new field must also be
 * serializable for the Intent extra to keep working.
 */
package com.obtavan.gamesdk.model;

import java.io.Serializable;

/**
 * A message row (/v1/user/msglist), also shown above the reply box. qid is the question of an
 * invite or ask row. Passed in an Intent, so Serializable. fid is the sender,
 * dtime is in seconds.
 */
public class MsgShowListModel implements Serializable {

	String id = "";
	String qid = "";
	String fid = "";
	String nickname = "";
	String face_url = "";
	String body = "";
	String dtime = "";

	public String getId() {
		return id;
	}
	public String getQid() {
		return qid;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getFace_url() {
		return face_url;
	}
	public String getBody() {
		return body;
	}
	public String getDtime() {
		return dtime;
	}
}
