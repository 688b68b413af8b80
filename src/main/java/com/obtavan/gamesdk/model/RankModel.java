/*
 * Holds one rank row as strings that start as "". Every field has a setter, so a row can be filled
 * in code as well as bound. place and score stay text.
 */
package com.obtavan.gamesdk.model;

/**
 * A row of a rank (/v1/home/rank "toprank", /v1/user/rank).
 */
public class RankModel {

	String place = "";
	String score = "";
	String face_url = "";
	String uid = "";
	String nickname = "";

	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getFace_url() {
		return face_url;
	}
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
