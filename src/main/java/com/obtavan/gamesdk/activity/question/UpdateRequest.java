/*
 * Fetches one question and hands it to the list screen, which swaps it into the matching row.
 */
package com.obtavan.gamesdk.activity.question;

import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.QuestionListModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

class UpdateRequest extends QTPostRequest {

	final QTQusListActivity activity;

	UpdateRequest(QTQusListActivity act, String url, String param) {
		super(url, param);
		activity = act;
	}

	@Override
	protected void onSuccess(Map map) {
		String data = (String) map.get("data");
		if (!StringUtils.isNull(data)) {
			// With empty data, updateModel stays null as getUpdateDate left it, so the handler
			// only redraws the list.
			activity.updateModel = (QuestionListModel) JsonUtils.bindData(data, QuestionListModel.class);
		}
		activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
		// Sent after REMOVE_PROGRESS; the handler reads the updateModel set just above.
		activity.sendMessage(activity.MSG_UPDATE_ITEM_SUCCESS);
		return;
	}

	@Override
	protected void onFailure(Map map) {
		// A failure sends no MSG_UPDATE_ITEM_SUCCESS, so the row keeps its old data. The server's
		// msg is shown when present, and a generic failure string otherwise.
		activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
		if (map != null && map.get("msg") != null) {
			ToastUtil.showToast(activity.mContext, map.get("msg") + "");
		} else {
			ToastUtil.showToast(activity.mContext, ResourceUtil.getStringId(activity.mContext, "qt_string_request_failure"));
		}
	}
}
