/*
 * Turns pull gestures on the question list into anchored list requests. It stores the anchor id
 * and direction in the activity's pfrom and pact, and advances curPage, before calling
 * getListDate.
 */
package com.obtavan.gamesdk.activity.question;

import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.QuestionListModel;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;

class RefreshListener implements OnRefreshListener2 {

	final QTQusListActivity activity;

	RefreshListener(QTQusListActivity act) {
		activity = act;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// With no rows there is no anchor id, so no request is made and REFRESH is sent at once.
		if (activity.mObjects != null && activity.mObjects.size() > 0) {
			activity.pfrom = ((QuestionListModel) activity.mObjects.get(0)).getId();
			activity.pact = "1";
			activity.getListDate(activity.pact, activity.pfrom, 0);
		} else {
			activity.sendMessage(BaseActivity.REFRESH);
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (activity.mObjects != null && activity.mObjects.size() > 0) {
			// Pulling up anchors on the last row's id and advances curPage, which only the
			// favourites request sends.
			activity.pfrom = ((QuestionListModel) activity.mObjects.get(activity.mObjects.size() - 1)).getId();
			activity.pact = "2";
			activity.curPage++;
			activity.getListDate(activity.pact, activity.pfrom, activity.curPage);
		} else {
			activity.sendMessage(BaseActivity.REFRESH);
		}
	}
}
