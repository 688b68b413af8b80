/*
 * Binds a pull-to-refresh swipe list from rootView to the shared adapter and gives subclasses its
 * inner ListView and its container; a refresh redraws the rows and then closes the refresh
 * indicator.
 */
package com.obtavan.gamesdk.framework;

import android.widget.ListView;

import com.obtavan.gamesdk.widget.swiplistview.QTPullToRefreshSwipListView;

/**
 * PullToRefreshListView侧滑列表基类
 */
public abstract class BasePullToRefreshSwipListActivity extends
		BasePullToRefreshActivity {
	protected QTPullToRefreshSwipListView mAdapterView;

	@Override
	public void onRefreshList() {
		mAdapter.notifyDataSetChanged();
		mAdapterView.onRefreshComplete();
	}

	@Override
	protected void initListView() {
		mViewId = getId("qt_pull_refresh_swiplist");
		// The view is looked up only while no adapter exists yet, so a repeat call reuses the
		// adapter and view from the first call.
		if (mAdapter == null) {
			mAdapter = new MyAdapter(this);
			mAdapterView = (QTPullToRefreshSwipListView) rootView
					.findViewById(mViewId);
		}
		// This runs before setAdapter, so whatever it attaches is in place when the adapter is
		// set.
		addListHeaderAndFooter();
		mAdapterView.setAdapter(mAdapter);
	}

	@Override
	protected ListView getListView() {
		return (ListView) mAdapterView.getRefreshableView();
	}

	/**
	 * 获取下拉刷新侧滑列表容器
	 */
	protected QTPullToRefreshSwipListView getPullToRefreshSwipListView() {
		return mAdapterView;
	}

}
