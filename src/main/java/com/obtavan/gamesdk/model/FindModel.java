/*
 * Holds an id, a name and an icon link, each starting as "". id and name have setters, while link
 * is read-only outside this package.
 */
package com.obtavan.gamesdk.model;

/**
 * A row of the discovery page (/v1/home/discovery or conf5 "find"). link is the icon URL.
 */
public class FindModel {

	String id = "";
	String name = "";
	String link = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLink() {
		return link;
	}
}
