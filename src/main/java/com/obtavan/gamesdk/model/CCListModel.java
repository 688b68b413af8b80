/*
 * Carries a post as strings that start as "", along with commList, which is derived from comms.
 * Only numpraise has a setter. getComms returns null until doInitComms has run, so binding must
 * come before reading the comments.
 */
package com.obtavan.gamesdk.model;

import java.util.ArrayList;

import com.obtavan.gamesdk.util.JsonUtils;

/**
 * A circle post (/v1/sns/cclist, /v1/sns/ccinfo). body is HTML, dtime is in seconds, type "1" is a
 * PK post whose desc is JSON text. comms is the JSON text of the latest comments; doInitComms binds
 * it into the list getComms returns.
 */
public class CCListModel {

	String id = "";
	String uid = "";
	String nickname = "";
	String face_url = "";
	String body = "";
	String pic1 = "";
	String dtime = "";
	String numpraise = "";
	String numcomment = "";
	String type = "";
	String desc = "";
	String comms = "";

	/**
	 * Not bound from the post's JSON itself; only doInitComms fills it.
	 */
	ArrayList<CCCommentModel> commList;

	public String getId() {
		return id;
	}
	public String getUid() {
		return uid;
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
	public String getPic1() {
		return pic1;
	}
	public String getDtime() {
		return dtime;
	}
	public String getNumpraise() {
		return numpraise;
	}
	public void setNumpraise(String numpraise) {
		this.numpraise = numpraise;
	}
	public String getNumcomment() {
		return numcomment;
	}
	public String getType() {
		return type;
	}
	public String getDesc() {
		return desc;
	}

	/**
	 * Binds comms into the comment list. The list is null when comms is empty or not a JSON array.
	 */
	public void doInitComms() {
		// The cast relies on bindDataList returning an ArrayList. Calling again rebinds from the
		// current comms and replaces the earlier list.
		commList = (ArrayList<CCCommentModel>) JsonUtils.bindDataList(comms, CCCommentModel.class);
	}
	/**
	 * Returns the same list instance on each call, so changes made to it are seen by every caller
	 * until doInitComms runs again.
	 */
	public ArrayList<CCCommentModel> getComms() {
		return commList;
	}
}
