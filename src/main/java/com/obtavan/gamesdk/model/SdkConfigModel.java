/*
 * Holds six read-only strings that start as "", one for each config section. Each getter returns
 * its section's JSON text unparsed, so every caller parses the section it needs.
 */
package com.obtavan.gamesdk.model;

/**
 * The SDK config (/v1/basic/configs), kept as JSON in SP. Each conf is JSON text.
 */
public class SdkConfigModel {

	String conf0 = "";
	String conf1 = "";
	String conf2 = "";
	String conf3 = "";
	String conf4 = "";
	String conf5 = "";

	public String getConf0() {
		return conf0;
	}
	public String getConf1() {
		return conf1;
	}
	public String getConf2() {
		return conf2;
	}
	public String getConf3() {
		return conf3;
	}
	public String getConf4() {
		return conf4;
	}
	public String getConf5() {
		return conf5;
	}
}
