/*
 * Holds three read-only strings that start as "": id, title and date. date is kept as text and
 * never parsed here.
 */
package com.obtavan.gamesdk.model;

/**
 * An activity of the home page (/v1/home/index "acts").
 */
public class HomeActsModel {

	String id = "";
	String title = "";
	String date = "";

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDate() {
		return date;
	}
}
