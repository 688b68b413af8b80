/*
 * Holds four read-only strings that start as "": id, title, picture URL and link. None of them is
 * checked or parsed here.
 */
package com.obtavan.gamesdk.model;

/**
 * A banner item of the home page (/v1/home/index "news").
 */
public class HomeNewsModel {

	String id = "";
	String title = "";
	String pic1_url = "";
	String link = "";

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getPic1_url() {
		return pic1_url;
	}
	public String getLink() {
		return link;
	}
}
