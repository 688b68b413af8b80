/*
 * Holds four read-only strings that start as "": place, score, share link and share text. place is
 * text, so an unranked check compares it with "0" rather than a number.
 */
package com.obtavan.gamesdk.model;

/**
 * The user's own place in a rank (/v1/home/rank "myrank"). place "0" means unranked.
 */
public class MyRankModel {

	String place = "";
	String score = "";
	String shareurl = "";
	String sharetxt = "";

	public String getPlace() {
		return place;
	}
	public String getScore() {
		return score;
	}
	public String getShareurl() {
		return shareurl;
	}
	public String getSharetxt() {
		return sharetxt;
	}
}
