/*
 * Holds a question, its author, its counts and flags, plus the fields of one answer, all as
 * strings that start as "". Only isfavorite has a setter, so a favourite toggle updates the model
 * in place while everything else stays read-only outside this package.
 */
package com.obtavan.gamesdk.model;

/**
 * A question (/v1/sns/qtanswers "question", /v1/home/sns "questions"). solved and isfavorite
 * are "0"/"1", bestid is the best answer's id.
 */
public class QuestionsModel {

	String id = "";
	String uid = "";
	String face_url = "";
	String nickname = "";
	String body = "";
	String desc = "";
	String pic1_url = "";
	/**
	 * numanswer and point are text; any arithmetic on them needs parsing, and "" will not parse.
	 */
	String numanswer = "";
	String solved = "";
	String isfavorite = "";
	String bestid = "";
	String point = "";
	String answer = "";
	String answernickname = "";
	String answerfaceurl = "";

	public String getId() {
		return id;
	}
	public String getUid() {
		return uid;
	}
	public String getFace_url() {
		return face_url;
	}
	public String getNickname() {
		return nickname;
	}
	public String getBody() {
		return body;
	}
	public String getDesc() {
		return desc;
	}
	public String getPic1_url() {
		return pic1_url;
	}
	public String getNumanswer() {
		return numanswer;
	}
	public String getSolved() {
		return solved;
	}
	public String getIsfavorite() {
		return isfavorite;
	}
	/**
	 * Takes the flag in the same text form the field holds, "0" or "1".
	 */
	public void setIsfavorite(String isfavorite) {
		this.isfavorite = isfavorite;
	}
	public String getBestid() {
		return bestid;
	}
	public String getPoint() {
		return point;
	}
	public String getAnswer() {
		return answer;
	}
	public String getAnswernickname() {
		return answernickname;
	}
	public String getAnswerfaceurl() {
		return answerfaceurl;
	}
}
