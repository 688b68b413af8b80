/*
 * Holds one push message as strings that start as "". Only url has a setter, so the link can be
 * replaced in place before the payload goes into an Intent.
 */
package com.obtavan.gamesdk.model;

import java.io.Serializable;

/**
 * A push message: c channel, p target package, tp type, tit title, msg text, pop how it is shown,
 * url link, ext JSON text, tid feedback id. Put in notification Intents, so Serializable.
 */
public class PushPayloadModel implements Serializable {

	String c = "";
	String p = "";
	String tp = "";
	String tit = "";
	String msg = "";
	String pop = "";
	String url = "";
	String ext = "";
	String tid = "";

	public String getC() {
		return c;
	}
	public String getP() {
		return p;
	}
	public String getTp() {
		return tp;
	}
	public String getTit() {
		return tit;
	}
	public String getMsg() {
		return msg;
	}
	public String getPop() {
		return pop;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getExt() {
		return ext;
	}
	public String getTid() {
		return tid;
	}

	/**
	 * Key under which notification id and count are kept: one per package and type.
	 */
	public String getSaveKey() {
		// Payloads with the same p and tp map to one key, so they share a notification id and
		// count. For example, p "a.b" and tp "2" give "a.b_2".
		return p + "_" + tp;
	}
}
