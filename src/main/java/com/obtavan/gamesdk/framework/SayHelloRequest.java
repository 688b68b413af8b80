/*
 * Handles the reply to a greeting request with one toast either way. Success also calls
 * callUpdateUI, and both paths post REMOVE_PROGRESS to hide the loading overlay.
 */
package com.obtavan.gamesdk.framework;

import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

class SayHelloRequest extends QTPostRequest {
    final BaseActivity activity;

    SayHelloRequest(BaseActivity activity, String func, String args) {
	super(func, args);
	this.activity = activity;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void onSuccess(Map dataMap) {
	if (dataMap != null && dataMap.get("msg") != null) {
	    ToastUtil.showToast(activity.mContext, dataMap.get("msg") + "");
	} else {
	    ToastUtil.showToast(activity.mContext,
		    activity.getStringId("qt_string_request_success"));
	}
	activity.callUpdateUI();
	activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected void onFailure(Map dataMap) {
	// On failure the spinner is hidden before the toast, and no UI refresh is requested.
	activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
	if (dataMap != null && dataMap.get("msg") != null) {
	    ToastUtil.showToast(activity.mContext, dataMap.get("msg") + "");
	} else {
	    ToastUtil.showToast(activity.mContext, ResourceUtil.getStringId(activity.mContext,
		    "qt_string_request_failure"));
	}
    }
}
