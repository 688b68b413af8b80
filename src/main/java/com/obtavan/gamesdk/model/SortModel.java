/*
 * name is read-only outside this package. sortLetters starts as "" and is set through its setter
 * once the letter is known.
 */
package com.obtavan.gamesdk.model;

/**
 * A name in an A-Z list with its sort letter.
 */
public class SortModel implements ISortModel {

	String name = "";
	String sortLetters = "";

	public String getName() {
		return name;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
