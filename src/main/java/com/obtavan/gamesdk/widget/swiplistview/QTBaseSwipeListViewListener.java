/*
 * Gives every callback of QTSwipeListView an empty body, so a listener subclass overrides only the
 * ones it needs; the list fires them as a row starts to move, moves, snaps open or shut, or is
 * tapped.
 */
package com.obtavan.gamesdk.widget.swiplistview;

/**
 * Callbacks of QTSwipeListView; override the ones needed. onListChanged, onClickBackView and
 * onDismiss are never called by the list.
 */
public abstract class QTBaseSwipeListViewListener {

	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onListChanged() {
	}

	public void onMove(int position, float x) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}
}
