/*
 * Holds six read-only strings that start as "", covering the question and its asker. numclick is
 * text, so any arithmetic needs parsing, and "" will not parse as a number.
 */
package com.obtavan.gamesdk.model;

/**
 * A question of the home page (/v1/home/index "qts").
 */
public class HomeQtsModel {

	String id = "";
	String uid = "";
	String nickname = "";
	String face_url = "";
	String body = "";
	String numclick = "";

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
	public String getNumclick() {
		return numclick;
	}
}
