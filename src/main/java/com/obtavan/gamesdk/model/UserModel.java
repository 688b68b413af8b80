/*
 * Holds a user's profile as strings that start as "", along with sortLetters for the A-Z list and
 * the public isSelected flag. rank and tags are returned as unparsed JSON text. Only sortLetters
 * has a setter.
 */
package com.obtavan.gamesdk.model;

import java.io.Serializable;

/**
 * A user (/v1/user/info, friend lists, login history). birthday is in seconds, rank and tags are
 * JSON text, is_friend "1" means a friend. Passed in Intents, so Serializable; sorted by letter in
 * the friend list. isSelected marks a friend picked in the login dialog's grid.
 */
public class UserModel implements Serializable, ISortModel {

	String userid = "";
	String nickname = "";
	String face_url = "";
	String phone = "";
	String sex = "";
	String birthday = "";
	String rank = "";
	String code = "";
	String tags = "";
	String stxt = "";
	String is_friend = "";
	String pktxt = "";
	String reason = "";
	String type = "";
	/**
	 * The only field with a setter; it starts as "" until the letter is assigned.
	 */
	String sortLetters = "";
	/**
	 * A public field written directly, not through a setter. It starts false, and because it is
	 * not transient it is serialized along with the object.
	 */
	public boolean isSelected;

	public String getUserid() {
		return userid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getFace_url() {
		return face_url;
	}
	public String getPhone() {
		return phone;
	}
	public String getSex() {
		return sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getRank() {
		return rank;
	}
	public String getCode() {
		return code;
	}
	public String getTags() {
		return tags;
	}
	public String getStxt() {
		return stxt;
	}
	public String getIs_friend() {
		return is_friend;
	}
	public String getPktxt() {
		return pktxt;
	}
	public String getReason() {
		return reason;
	}
	public String getType() {
		return type;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
