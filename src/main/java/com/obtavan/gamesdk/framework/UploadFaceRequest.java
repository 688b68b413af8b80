/*
 * Handles the reply to an avatar upload sent as form pairs. On success it reads the url field from
 * the data JSON and posts UPLOAD_IMG_SUCCESS with it, which BaseActivityHandler passes to
 * onHandleMessage. It then hides the spinner and shows a success toast. On failure it shows the
 * server message or a default and hides the spinner.
 */
package com.obtavan.gamesdk.framework;

import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

class UploadFaceRequest extends QTPostRequest {
    final BaseActivity activity;

    @SuppressWarnings("rawtypes")
    UploadFaceRequest(BaseActivity activity, String func,
	    ArrayList pairs) {
	super(func, pairs);
	this.activity = activity;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void onSuccess(Map dataMap) {
	// Without data no url is posted, yet the success toast still shows.
	if (dataMap != null && dataMap.get("data") != null) {
	    String result = (String) dataMap.get("data");
	    String url = JsonUtils.getValue(result, "url");
	    activity.sendMessage(BaseActivity.UPLOAD_IMG_SUCCESS, url);
	}
	activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
	ToastUtil.showToast(activity.mContext,
		activity.getStringId("qt_string_upload_success"));
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected void onFailure(Map dataMap) {
	if (dataMap != null && dataMap.get("msg") != null) {
	    ToastUtil.showToast(activity.mContext, dataMap.get("msg") + "");
	} else {
	    ToastUtil.showToast(activity.mContext,
		    activity.getStringId("qt_string_upload_failure"));
	}
	activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
    }

}
