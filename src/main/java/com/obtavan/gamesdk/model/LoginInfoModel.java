/*
 * Holds login result fields as strings, each starting as an empty string, and implements
 * QTLoginSuccess. Most getters map a stored null to an empty string. The getters for isreg and
 * islead return the raw field, so they yield null after a null is set.
 */
package com.obtavan.gamesdk.model;

public class LoginInfoModel implements QTLoginSuccess {
	String userid = "";
	String phone = "";
	String autokey = "";
	String ticket = "";
	String isreg = "";
	String username = "";
	String userface = "";
	String islead = "";
	String istui = "";
	String ucode = "";
	
	

	public String getUserid() {
		return userid == null ? "" : userid;
	}

	/**
	 * Stores null as given; getUserid maps it back to an empty string on read.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhone() {
		return phone == null ? "" : phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAutokey() {
		return autokey == null ? "" : autokey;
	}

	public void setAutokey(String autokey) {
		this.autokey = autokey;
	}

	public String getTicket() {
		return ticket == null ? "" : ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * Unlike most getters here, returns the field unchanged, so this gives null after
	 * setIsreg(null).
	 */
	public String getIsreg() {
		return isreg;
	}

	public void setIsreg(String isreg) {
		this.isreg = isreg;
	}

	public String getUsername() {
		return username == null ? "" : username;
	}

	public void setUsername(String username) {
		// Normalises null on write, so after this setter the field never holds null.
		this.username = username == null ? "" : username;
	}

	public String getUserface() {
		return userface == null ? "" : userface;
	}

	public void setUserface(String userface) {
		this.userface = userface == null ? "" : userface;
	}

	/**
	 * Returns the raw field, so this gives null after setIslead(null).
	 */
	public String getIslead() {
		return islead;
	}

	public void setIslead(String islead) {
		this.islead = islead;
	}

	public String getIstui() {
		return istui == null ? "" : istui;
	}

	public void setIstui(String istui) {
		this.istui = istui == null ? "" : istui;
	}

	public String getUcode() {
		return ucode == null ? "" : ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode == null ? "" : ucode;
	}
	
	
}
