/*
 * Holds three strings that start as "" and have only getters, so their values must be written to
 * the fields directly, as by binding.
 */
package com.obtavan.gamesdk.model;

/**
 * One of the latest comments shown under a circle post (CCListModel.doInitComms).
 */
public class CCCommentModel {

	String nickname = "";
	String cnickname = "";
	String body = "";

	public String getNickname() {
		return nickname;
	}
	public String getCnickname() {
		return cnickname;
	}
	public String getBody() {
		return body;
	}
}
