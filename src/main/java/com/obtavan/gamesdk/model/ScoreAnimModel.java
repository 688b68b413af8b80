/*
 * Serializable holder for score-display strings, two sets of place, score, face and name fields
 * plus stxt, durl and rid. Each field starts as an empty string, and getters and setters pass
 * values through unchanged.
 */
package com.obtavan.gamesdk.model;

import java.io.Serializable;

/**
 * Every field is a String, which is itself serializable, so default Java serialization covers the
 * whole object.
 */
public class ScoreAnimModel implements Serializable {

	/**
	 * Defaults are empty strings, so an object that was never filled in still serializes and reads
	 * back with no null fields.
	 */
	String myplace = "";
	String myscore = "";
	String myface = "";
	String myname = "";
	String userplace = "";
	String username = "";
	String userscore = "";
	String userface = "";
	String stxt = "";
	String durl = "";
	String rid = "";
	
	
	
	
	public String getMyplace() {
		return myplace;
	}
	public void setMyplace(String myplace) {
		this.myplace = myplace;
	}
	public String getMyscore() {
		return myscore;
	}
	public void setMyscore(String myscore) {
		this.myscore = myscore;
	}
	public String getMyface() {
		return myface;
	}
	public void setMyface(String myface) {
		this.myface = myface;
	}
	public String getMyname() {
		return myname;
	}
	public void setMyname(String myname) {
		this.myname = myname;
	}
	public String getUserplace() {
		return userplace;
	}
	public void setUserplace(String userplace) {
		this.userplace = userplace;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserscore() {
		return userscore;
	}
	public void setUserscore(String userscore) {
		this.userscore = userscore;
	}
	public String getUserface() {
		return userface;
	}
	public void setUserface(String userface) {
		this.userface = userface;
	}
	public String getStxt() {
		return stxt;
	}
	public void setStxt(String stxt) {
		this.stxt = stxt;
	}
	public String getDurl() {
		return durl;
	}
	public void setDurl(String durl) {
		this.durl = durl;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		// Stores null unchanged; the getter then returns null.
		this.rid = rid;
	}

	
}
