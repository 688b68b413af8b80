/*
 * Runs when a POST for QTMainActivity succeeds and picks its branch by the URL the request was
 * built with. The config URL stores the raw data and then signals the activity's handler. Any
 * other URL is treated as user info: its data is 3DES-decrypted, bound to UserModel and sent to
 * the settings screen.
 */
package com.obtavan.gamesdk.network;

import android.content.Intent;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.user.QTUserSettingActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.Map;

/**
 * QTMainActivity的请求: 配置(/v1/basic/configs)存储后发消息MSG_UPDATE_CONFIGS创建tab;
 * 用户信息(/v1/user/info, 未获取个人资料时)打开资料设置页面, 结果码FLAG_SETTING_USER。
 */
public class QTMainActivityRequest extends QTPostRequest {

	private QTMainActivity activity;
	private String url;

	public QTMainActivityRequest(QTMainActivity activity, String url, String postStr) {
		super(url, postStr);
		this.activity = activity;
		this.url = url;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onSuccess(Map dataMap) {
		String data = (String) dataMap.get("data");
		// When isNull holds for data, neither branch runs, so no message is sent and no screen is
		// opened.
		if (StringUtils.isNull(data)) {
			return;
		}
		// equals makes this an exact match on the stored URL string.
		if (url.equals(RequestConstant.getSdkConfigsUrl())) {
			// 持久化配置
			ObtaVan.setSdkConfig(activity, data);
			// The config is saved before the message is sent, so the handler's work reads the new
			// config.
			activity.mHandler.sendEmptyMessage(QTMainActivity.MSG_UPDATE_CONFIGS);
		} else {
			// If decryption throws, json stays "" and is still passed to bindData.
			String json = "";
			try {
				json = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
			} catch (Exception e) {
			}
			final UserModel user = (UserModel) JsonUtils.bindData(json, UserModel.class);
			// Starting the screen is posted to the UI thread. user is final so the Runnable can
			// capture it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(activity, QTUserSettingActivity.class);
					intent.putExtra("user", user);
					activity.startActivityForResult(intent, QTMainActivity.FLAG_SETTING_USER);
				}
			});
		}
	}
}
