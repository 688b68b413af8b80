/*
 * Holds an id and name pair, both read-only strings that start as "".
 */
package com.obtavan.gamesdk.model;

/**
 * A report reason (conf0 "report" of the SDK config).
 */
public class ReportModel {

	String id = "";
	String name = "";

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
