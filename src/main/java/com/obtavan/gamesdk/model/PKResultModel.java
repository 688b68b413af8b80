/*
 * Plain holder for string fields describing a PK result, each starting as an empty string so that
 * an unset field reads as an empty string rather than null. Every getter and setter passes its
 * value through unchanged, with no null mapping. A null passed to a setter is therefore returned
 * as null by the matching getter, unlike most getters of LoginInfoModel.
 */
package com.obtavan.gamesdk.model;

public class PKResultModel {

	/**
	 * All fields, numeric-looking ones such as cscore and dscore included, are Strings, so any
	 * arithmetic needs parsing. Integer.parseInt rejects the empty default.
	 */
	String pkid = "";
	String dtime = "";
	String result = "";
	String cscore = "";
	String dscore = "";
	String cuserface = "";
	String duserface = "";
	String pktext = "";
	String pkurl_wx = "";
	String pktime = "";
	String rid = "";
	String uid = "";
	String pkdesc="";
	String restxt="";
	
	
	public String getPkid() {
		return pkid;
	}
	public void setPkid(String pkid) {
		this.pkid = pkid;
	}
	public String getDtime() {
		return dtime;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getCscore() {
		return cscore;
	}
	public void setCscore(String cscore) {
		this.cscore = cscore;
	}
	public String getDscore() {
		return dscore;
	}
	public void setDscore(String dscore) {
		this.dscore = dscore;
	}
	public String getCuserface() {
		return cuserface;
	}
	public void setCuserface(String cuserface) {
		this.cuserface = cuserface;
	}
	public String getDuserface() {
		return duserface;
	}
	public void setDuserface(String duserface) {
		this.duserface = duserface;
	}
	public String getPktext() {
		return pktext;
	}
	public void setPktext(String pktext) {
		this.pktext = pktext;
	}
	public String getPkurl_wx() {
		return pkurl_wx;
	}
	public void setPkurl_wx(String pkurl_wx) {
		this.pkurl_wx = pkurl_wx;
	}
	/**
	 * The uid accessors sit before pktime although the field is declared later; the order has no
	 * effect.
	 */
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getPktime() {
		return pktime;
	}
	public void setPktime(String pktime) {
		this.pktime = pktime;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getPkdesc() {
		return pkdesc;
	}
	public void setPkdesc(String pkdesc) {
		this.pkdesc = pkdesc;
	}
	public String getRestxt() {
		return restxt;
	}
	public void setRestxt(String restxt) {
		this.restxt = restxt;
	}
	
	
}
