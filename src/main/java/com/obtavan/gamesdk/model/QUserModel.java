/*
 * Holds four read-only strings that start as "". rank is text, so "no rank" is found by comparing
 * it with "0".
 */
package com.obtavan.gamesdk.model;

/**
 * The user's question stats (/v1/home/sns "user"). rank "0" means none.
 */
public class QUserModel {

	String point1 = "";
	String rank = "";
	String question = "";
	String answer = "";

	public String getPoint1() {
		return point1;
	}
	public String getRank() {
		return rank;
	}
	public String getQuestion() {
		return question;
	}
	public String getAnswer() {
		return answer;
	}
}
