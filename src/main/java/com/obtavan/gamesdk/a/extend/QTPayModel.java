/*
 * Holds one pay-list product as string fields, and each getter returns "" in place of null. The
 * list screen fills instances from JSON, shows subject, body, money and pic1_url, passes name to
 * the payment call, and sends the output of toJsonStr to the callbacks.
 */
package com.obtavan.gamesdk.a.extend;

import org.json.JSONObject;

public class QTPayModel{

	String name = "";
	public String getName() {
		if (name == null) {
			return "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	String money = "";
	public String getMoney() {
		if (money == null) {
			return "";
		}
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	String subject = "";
	public String getSubject() {
		if (subject == null) {
			return "";
		}
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	String pic1 = "";
	public String getPic1() {
		if (pic1 == null) {
			return "";
		}
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	/**
	 * Image address that the list screen loads into each item's icon.
	 */
	String pic1_url = "";
	public String getPic1_url() {
		if (pic1_url == null) {
			return "";
		}
		return pic1_url;
	}
	public void setPic1_url(String pic1_url) {
		this.pic1_url = pic1_url;
	}

	String ext = "";
	public String getExt() {
		if (ext == null) {
			return "";
		}
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
	
	String body ="";
	public String getBody() {
		if (body == null) {
			return "";
		}
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	
	String oid = "";
	public String getOid() {
		if (oid == null) {
			return "";
		}
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	
	String uid = "";
	public String getUid() {
		if (uid == null) {
			return "";
		}
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Writes seven keys, oid, uid, name, money, subject, body and ext, and leaves out pic1 and
	 * pic1_url. If JSONObject throws, the same keys are built by plain string concatenation.
	 */
	public String toJsonStr() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("oid", getOid() + "");
			obj.put("uid", getUid() + "");
			obj.put("name", getName() + "");
			obj.put("money", getMoney() + "");
			obj.put("subject", getSubject() + "");
			obj.put("body", getBody() + "");
			obj.put("ext", getExt() + "");
			return obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"oid\":\"" + getOid() + "\"," + "\"uid\":\"" + getUid() + "\"," + "\"name\":\"" + getName() + "\"," + "\"money\":\"" + getMoney() + "\"," + "\"subject\":\"" + getSubject() + "\"," + "\"body\":\"" + getBody()
					+ "\"," + "\"ext\":\"" + getExt() + "\"," + "}";
		}
	}
	
}
