/*
 * Runs after a preceding request. On a code "0" result it sends the phone and the caller-supplied
 * data as the phone and flist fields, each passed through EncoderUtil.encode, then 3DES-encrypted
 * with Config.RANDOM_KEY and posted through LoginVerifyRequest. A null or non-zero result is
 * forwarded to the wrapped callback instead.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.EncoderUtil;

import java.util.Map;

/**
 * 登录校验回调
 */
class LoginVerifyCallback implements QT_RequestCallback {
    private final QT_RequestCallback callback;
    private final String phone;
    private final String data;

    LoginVerifyCallback(String phone, String data, QT_RequestCallback rc) {
        this.phone = phone;
        this.data = data;

        this.callback = rc;
    }

    @Override
    public void callback(Map result) {
        if(result != null && result.get("code") != null && "0".equals(result.get("code"))) {
            // data is a single string encoded whole, so any list it holds must already be
            // serialized by the caller.
            String dataStr = "phone=" + EncoderUtil.encode(phone) + "&flist=" + EncoderUtil.encode(data);

            String postStr = "";
            try {
                postStr = DESUtil.des3encrypt(dataStr, Config.RANDOM_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }

            QTRequestExecutor.doAsync(new LoginVerifyRequest(RequestConstant.getLoginVerifyUrl(), postStr, callback));
        } else {
            callback.callback(result);
        }
    }
}
