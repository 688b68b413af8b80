/*
 * Supplies PullToRefreshBase with a plain ListView and reports when that list sits at either end,
 * so a pull may begin there. Both readiness checks read only the list's current children, scroll
 * position and padding, so they hold for whatever adapter the list shows. The three setters hand
 * their argument straight to the same list.
 */
package com.obtavan.gamesdk.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled past its first or last row to refresh. Header and footer views
 * go on getRefreshableView(), so item positions count them.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		// An empty adapter, or a list not yet laid out, has no row to measure, so a pull is
		// allowed at once.
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		// Ready only when adapter row 0 is on screen and its top has not scrolled above the top
		// padding; with paddingTop 8, a first child at top 8 passes and one at top 3 does not.
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// Mirror of the start check: the last adapter row is showing and its bottom lies inside
		// the bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
