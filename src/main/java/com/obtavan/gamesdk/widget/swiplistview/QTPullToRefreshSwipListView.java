/*
 * Replaces the list PullToRefreshListView builds with a QTSwipeListView, so rows can slide open
 * while the whole list still pulls to refresh; the swipe setters are reached by casting
 * getRefreshableView().
 */
package com.obtavan.gamesdk.widget.swiplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshListView;

/**
 * Pull-to-refresh around a QTSwipeListView: getRefreshableView() returns the QTSwipeListView.
 */
public class QTPullToRefreshSwipListView extends PullToRefreshListView {

	public QTPullToRefreshSwipListView(Context context) {
		super(context);
	}

	public QTPullToRefreshSwipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new QTSwipeListView(context);
	}
}
