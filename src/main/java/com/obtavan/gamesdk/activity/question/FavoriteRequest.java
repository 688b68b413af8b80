/*
 * Posts a favourite for one question and reports back to the list screen. Both outcomes clear the
 * progress overlay and show a toast. Only success sends MSG_FAV_SUCCESS with the question id, so
 * that row's favourite count goes up.
 */
package com.obtavan.gamesdk.activity.question;

import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

class FavoriteRequest extends QTPostRequest {

	final QTQusListActivity activity;
	private final String qid;

	FavoriteRequest(QTQusListActivity act, String url, String param, String questionId) {
		super(url, param);
		activity = act;
		qid = questionId;
	}

	@Override
	protected void onSuccess(Map map) {
		activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
		// The server's msg is shown when present; otherwise the local success string is used.
		if (map != null && map.get("msg") != null) {
			ToastUtil.showToast(activity.mContext, map.get("msg") + "");
		} else {
			ToastUtil.showToast(activity, ResourceUtil.getStringId(activity.mContext, "qt_string_request_success"));
		}
		// Sent last, so the count update comes after the toast and the REMOVE_PROGRESS call.
		activity.sendMessage(activity.MSG_FAV_SUCCESS, qid);
	}

	@Override
	protected void onFailure(Map map) {
		// A failure sends no count message, so the displayed favourite count stays as it was.
		activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
		if (map != null && map.get("msg") != null) {
			ToastUtil.showToast(activity.mContext, map.get("msg") + "");
		} else {
			ToastUtil.showToast(activity.mContext, ResourceUtil.getStringId(activity.mContext, "qt_string_request_failure"));
		}
	}

}
