package com.obtavan.gamesdk;

import android.content.Context;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.IMEIUtil;

import java.util.Map;

/**
 * 握手之后的登录、绑定、设置密码请求；回调得到服务器返回的原始结果
 */
class LoginRequests {

	/**
	 * 地接玩家登录
	 *
	 * @param islead
	 *            0 提交地接玩家手机号; 1 跳过
	 */
	static void qt_login(Context context, Map<String, String> handshake, String phone, String islead,
			QT_RequestCallback callback) {

		String dataStr = "phone=" + EncoderUtil.encode(phone) + "&islead=" + EncoderUtil.encode(islead)
				+ "&deviceid=" + EncoderUtil.encode(IMEIUtil.getDeviceIdAndroidId(context));
		post(handshake, RequestConstant.getLoginbylandUrl(), dataStr, callback);
	}

	/**
	 * 好友验证登录
	 *
	 * @param uids
	 *            [自己的uid,好友1,好友2]
	 */
	static void qt_loginByThird(Context context, Map<String, String> handshake, String uids, String phone,
			QT_RequestCallback callback) {

		String dataStr = "uids=" + EncoderUtil.encode(uids) + "&phone=" + EncoderUtil.encode(phone)
				+ "&deviceid=" + EncoderUtil.encode(IMEIUtil.getDeviceIdAndroidId(context));
		post(handshake, RequestConstant.getLoginbyfriendUrl(), dataStr, callback);
	}

	/**
	 * 手机号+验证码登录(绑定)
	 */
	static void qt_bind(Map<String, String> handshake, String phone, String code, String did, String uid,
			QT_RequestCallback callback) {

		String dataStr = "phone=" + EncoderUtil.encode(phone) + "&code=" + EncoderUtil.encode(code)
				+ "&deviceid=" + EncoderUtil.encode(did) + "&uid=" + EncoderUtil.encode(uid);
		post(handshake, RequestConstant.getLoginBindUrl(), dataStr, callback);
	}

	/**
	 * 本机手机号自动绑定
	 */
	static void qt_autoBind(Map<String, String> handshake, String phone, String did, String uid,
			QT_RequestCallback callback) {

		String dataStr = "phone=" + EncoderUtil.encode(phone) + "&deviceid=" + EncoderUtil.encode(did)
				+ "&uid=" + EncoderUtil.encode(uid);
		post(handshake, RequestConstant.getLoginAutoBindUrl(), dataStr, callback);
	}

	/**
	 * 设置密码
	 */
	static void qt_setpwd(Map<String, String> handshake, String phone, String code, String pwd, String pwd_con,
			String did, String uid, QT_RequestCallback callback) {

		String dataStr = "phone=" + EncoderUtil.encode(phone) + "&code=" + EncoderUtil.encode(code) + "&pwd="
				+ EncoderUtil.encode(pwd) + "&pwd_con=" + EncoderUtil.encode(pwd_con) + "&deviceid="
				+ EncoderUtil.encode(did) + "&uid=" + EncoderUtil.encode(uid);
		post(handshake, RequestConstant.getSetPassUrl(), dataStr, callback);
	}

	/**
	 * 握手成功(code为"0")才加密提交，结果原样交给回调；否则把握手结果交给回调
	 */
	private static void post(Map<String, String> handshake, String url, String dataStr, QT_RequestCallback callback) {
		if (handshake != null && "0".equals(handshake.get("code"))) {
			String postStr = "";
			try {
				postStr = DESUtil.des3encrypt(dataStr, Config.RANDOM_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}

			QTRequestExecutor.doAsync(new CallbackRequest(url, postStr, callback));
		} else {
			callback.callback(handshake);
		}
	}
}
