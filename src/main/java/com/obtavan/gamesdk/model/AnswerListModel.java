/*
 * Holds one answer as strings that all start as "". The fields are package-private, so classes in
 * this package can write them directly, as binding does.
 */
package com.obtavan.gamesdk.model;

import java.io.Serializable;

/**
 * An answer row of a question (/v1/sns/qtanswers, /v1/sns/answerdetail). Passed to the
 * detail screen in an Intent, so Serializable.
 */
public class AnswerListModel implements Serializable {

	String id = "";
	String uid = "";
	String face_url = "";
	String nickname = "";
	/**
	 * numpraise and numcomment are kept as text, so a count update replaces the whole string
	 * through its setter.
	 */
	String numpraise = "";
	String body = "";
	String pic1_url = "";
	String dtime = "";
	String numcomment = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getFace_url() {
		return face_url;
	}
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getNumpraise() {
		return numpraise;
	}
	public void setNumpraise(String numpraise) {
		this.numpraise = numpraise;
	}
	/**
	 * body, pic1_url and dtime have no setters and can change only from inside this package.
	 */
	public String getBody() {
		return body;
	}
	public String getPic1_url() {
		return pic1_url;
	}
	public String getDtime() {
		return dtime;
	}
	public String getNumcomment() {
		return numcomment;
	}
	public void setNumcomment(String numcomment) {
		this.numcomment = numcomment;
	}
}
