/*
 * Keeps two parallel stacks, one of activity id strings and one of the Intents passed with them,
 * so the latest entry can be read or popped. addActivity pushes onto both and removeLast pops
 * both, which keeps the n-th id matched with the n-th Intent; clearList empties both. getInstance
 * lazily makes one shared instance under a class lock, though the public constructor can still
 * make others.
 */
package com.obtavan.gamesdk.framework;

import android.content.Intent;

import java.util.LinkedList;

public class QTActivityIdManager {
	private LinkedList activityIds = new LinkedList();
	private LinkedList activityIntent = new LinkedList();

	private static QTActivityIdManager instance;
	public static synchronized QTActivityIdManager getInstance() {
		if (instance == null) {
			instance = new QTActivityIdManager();
		}
		return instance;
	}

	public QTActivityIdManager() {
		super();
		if (activityIds == null) {
			activityIds = new LinkedList();
		}
		if (activityIntent == null) {
			activityIntent = new LinkedList();
		}
	}

	public void addActivity(String aId, Intent intent) {
		if (activityIds == null) {
			activityIds = new LinkedList();
		}
		if (activityIntent == null) {
			activityIntent = new LinkedList();
		}
		activityIds.add(aId);
		activityIntent.add(intent);
	}

	public String removeLast() {
		String result = null;
		try {
			if (activityIds != null && !activityIds.isEmpty() ) {
				// The lists are raw, so the id is cast back; on an empty stack or any exception
				// the result stays null.
				result = (String) activityIds.removeLast();
			}
			if (activityIntent != null && !activityIntent.isEmpty() ) {
				activityIntent.removeLast();
			}
		} catch (Exception e) {
		}
		return result;
	}

	public String getLastId() {
		String result = null;
		try {
			if (activityIds != null && !activityIds.isEmpty() ) {
				result = (String) activityIds.getLast();
			}
		} catch (Exception e) {
		}

		return result;
	}

	public Intent getLastIntent() {
		Intent result = null;
		try {
			if (activityIntent != null && !activityIntent.isEmpty() ) {
				// A null result means either an empty stack or a null Intent stored by
				// addActivity.
				result = (Intent) activityIntent.getLast();
			}
		} catch (Exception e) {
		}

		return result;
	}

	public void  clearList() {
		if(activityIds != null){
			activityIds.clear();
		}
		if(activityIntent != null){
			activityIntent.clear();
		}
	}

}
