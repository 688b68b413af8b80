/*
 * Holds a topic t and its owning package p, both starting as "" and both with setters. needDel
 * starts false and changes only through setNeedDel.
 */
package com.obtavan.gamesdk.model;

/**
 * A subscribed MQTT topic: t is the topic, p the package that owns it ("" = shared). needDel is
 * only kept in memory.
 */
public class PushTopicModel {

	String t = "";
	String p = "";
	boolean needDel;

	public String getT() {
		return t;
	}
	public void setT(String t) {
		this.t = t;
	}
	public String getP() {
		return p;
	}
	public void setP(String p) {
		this.p = p;
	}
	public boolean isNeedDel() {
		return needDel;
	}
	public void setNeedDel(boolean needDel) {
		this.needDel = needDel;
	}
}
