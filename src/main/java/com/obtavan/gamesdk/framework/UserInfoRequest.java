/*
 * Loads a user for the popup card. The reply's data field is decrypted with DESUtil.des3decrypt
 * and Config.RANDOM_KEY, bound to a UserModel and posted as MSG_SHOW_CARD, which
 * BaseActivityHandler passes to popUserCard.
 */
package com.obtavan.gamesdk.framework;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

class UserInfoRequest extends QTPostRequest {
    final BaseActivity activity;

    UserInfoRequest(BaseActivity activity, String func, String args) {
	super(func, args);
	this.activity = activity;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void onSuccess(Map dataMap) {
	String data = (String) dataMap.get("data");
	// Empty data skips the card silently and only removes the spinner.
	if (!StringUtils.isNull(data)) {
	    String content = "";
	    try {
		content = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
	    } catch (Exception e0) {
		// A decrypt error becomes onFailure(null), which shows the default failure text and
		// removes the spinner. The return prevents a second REMOVE_PROGRESS.
		onFailure(null);
		return;
	    }
	    UserModel user = (UserModel) JsonUtils.bindData(content,
		    UserModel.class);
	    // If binding yields null, BaseActivityHandler ignores the MSG_SHOW_CARD message.
	    activity.sendMessage(BaseActivity.MSG_SHOW_CARD, user);
	}
	activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected void onFailure(Map dataMap) {
	if (dataMap != null && dataMap.get("msg") != null) {
	    ToastUtil.showToast(activity.mContext, dataMap.get("msg") + "");
	} else {
	    ToastUtil.showToast(activity.mContext, ResourceUtil.getStringId(activity.mContext,
		    "qt_string_request_failure"));
	}
	activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
    }

}
