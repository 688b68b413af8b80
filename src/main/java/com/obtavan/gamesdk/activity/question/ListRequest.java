/*
 * Handles the list response for QTQusListActivity. It replaces the entries with the parsed
 * questions, then tells the screen which kind of refresh finished.
 */
package com.obtavan.gamesdk.activity.question;

import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.framework.BaseActivity.Request;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.QuestionListModel;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

class ListRequest extends Request {

	final QTQusListActivity activity;

	private final String pact;

	ListRequest(QTQusListActivity act, BaseActivity context, String url, String request, String params, String p_act) {
		super(context, url, request, params);
		activity = act;
		pact = p_act;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onSuccess(Map map) {
		String data = (String) map.get("data");
		// Empty data keeps the current entries rather than clearing them. Otherwise the old list
		// is cleared before the newly parsed list takes its place.
		if (!StringUtils.isNull(data)) {
			if (activity.mEntries != null)
				activity.mEntries.clear();
			activity.mEntries = (ArrayList) JsonUtils.bindDataList(data, QuestionListModel.class);
		}
		// "2" (pull up) sends REFRESH_UP_SUCCESS, "1" (pull down) sends REFRESH_DOWN_SUCCESS, and
		// anything else, such as the first load, sends REFRESH.
		if ("2".equals(pact)) {
			activity.sendMessage(BasePullToRefreshActivity.REFRESH_UP_SUCCESS);
		} else if ("1".equals(pact)) {
			activity.sendMessage(BasePullToRefreshActivity.REFRESH_DOWN_SUCCESS);
		} else {
			activity.sendMessage(BaseActivity.REFRESH);
		}
		// Progress is removed after the refresh message, on every success path.
		activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
		return;
	}
}
