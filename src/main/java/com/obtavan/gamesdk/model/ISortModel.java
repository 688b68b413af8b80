/*
 * Contract for models that expose a sort-letters string through a getter and a setter.
 */
package com.obtavan.gamesdk.model;

public interface ISortModel{
	 
	public String getSortLetters();
	public void setSortLetters(String str);
}
