/*
 * Plain holder for one question entry together with the data of one answer, all stored as strings.
 * Each field starts as an empty string, so a freshly built object never returns null. Every getter
 * and setter passes its value straight through with no null mapping or validation, so a null given
 * to a setter comes back unchanged from the getter. The class has no behaviour beyond storing and
 * returning these values.
 */
package com.obtavan.gamesdk.model;

public class QuestionListModel {

	/**
	 * Fields without the answer prefix describe the question; those with it describe the single
	 * answer held alongside it.
	 */
	String id = "";
	String gid = "";
	String uid = "";
	String platform = "";
	String body = "";
	String pic1 = "";
	String dtime = "";
	/**
	 * Counters such as numclick, numfavorite, numanswer and answernumpraise are Strings, so
	 * callers must parse them before doing arithmetic. Integer.parseInt throws
	 * NumberFormatException on the empty default.
	 */
	String numclick = "";
	String numfavorite = "";
	String numanswer = "";
	/**
	 * pic1 and pic1_url are separate fields with separate accessors; setting one does not change
	 * the other.
	 */
	String pic1_url = "";
	String nickname = "";
	String face_url = "";
	String answer = "";
	String answernumpraise = "";
	String answeruid = "";
	String answernickname = "";
	String answerfaceurl = "";
	String answerpic1 = "";
	/**
	 * point and solved are also held as text; any numeric or true/false reading of them is left to
	 * callers.
	 */
	String point = "";
	String solved = "";
	
	
	
	/**
	 * Returns the stored reference as is, with no copy or trimming.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getPic1() {
		return pic1;
	}
	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}
	public String getDtime() {
		return dtime;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	public String getNumclick() {
		return numclick;
	}
	public void setNumclick(String numclick) {
		this.numclick = numclick;
	}
	public String getNumfavorite() {
		return numfavorite;
	}
	public void setNumfavorite(String numfavorite) {
		this.numfavorite = numfavorite;
	}
	public String getNumanswer() {
		return numanswer;
	}
	public void setNumanswer(String numanswer) {
		this.numanswer = numanswer;
	}
	public String getPic1_url() {
		return pic1_url;
	}
	public void setPic1_url(String pic1_url) {
		this.pic1_url = pic1_url;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getFace_url() {
		return face_url;
	}
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getAnswernumpraise() {
		return answernumpraise;
	}
	public void setAnswernumpraise(String answernumpraise) {
		this.answernumpraise = answernumpraise;
	}
	public String getAnsweruid() {
		return answeruid;
	}
	public void setAnsweruid(String answeruid) {
		this.answeruid = answeruid;
	}
	public String getAnswernickname() {
		return answernickname;
	}
	public void setAnswernickname(String answernickname) {
		this.answernickname = answernickname;
	}
	public String getAnswerfaceurl() {
		return answerfaceurl;
	}
	public void setAnswerfaceurl(String answerfaceurl) {
		this.answerfaceurl = answerfaceurl;
	}
	public String getAnswerpic1() {
		return answerpic1;
	}
	public void setAnswerpic1(String answerpic1) {
		this.answerpic1 = answerpic1;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getSolved() {
		return solved;
	}
	/**
	 * Accepts null and any text, with no validation.
	 */
	public void setSolved(String solved) {
		this.solved = solved;
	}
	
}
