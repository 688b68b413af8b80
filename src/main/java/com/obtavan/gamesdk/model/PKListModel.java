/*
 * Holds six read-only strings that start as "". result and dtime stay text, so callers compare
 * result with "0" and convert the seconds themselves.
 */
package com.obtavan.gamesdk.model;

/**
 * A PK record (/v1/fight/pklist). pktext is HTML, dtime is in seconds, result "0" is a loss.
 */
public class PKListModel {

	String pkid = "";
	String userid = "";
	String userface = "";
	String pktext = "";
	String dtime = "";
	String result = "";

	public String getPkid() {
		return pkid;
	}
	public String getUserid() {
		return userid;
	}
	public String getUserface() {
		return userface;
	}
	public String getPktext() {
		return pktext;
	}
	public String getDtime() {
		return dtime;
	}
	public String getResult() {
		return result;
	}
}
