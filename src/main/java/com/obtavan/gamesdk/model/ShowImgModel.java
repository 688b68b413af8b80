/*
 * imgs and contents start as "" and have setters. index starts at 0 and has no setter, so code
 * outside this package always reads index 0.
 */
package com.obtavan.gamesdk.model;

/**
 * Tag of a picture that opens the big-picture screen: its URL, the text shown with it and its index.
 * Built by the screens, never bound from JSON.
 */
public class ShowImgModel {

	String imgs = "";
	String contents = "";
	int index;

	public String getImgs() {
		return imgs;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public int getIndex() {
		return index;
	}
}
