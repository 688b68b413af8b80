/*
 * Requests a verification code once a preceding request has returned code "0". It builds a body
 * from the phone number and a fixed area value of "+86", passes each value through
 * EncoderUtil.encode, 3DES-encrypts the body with Config.RANDOM_KEY and posts it through
 * GetCodeRequest. A null or non-zero preceding result goes straight to the wrapped callback
 * instead.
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
 * 获取验证码
 */
class GetCodeCallback implements QT_RequestCallback {
    private final QT_RequestCallback callback;
    private final String phone;

    GetCodeCallback(String phone, QT_RequestCallback callback) {
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    public void callback(Map result) {
        if(result != null && result.get("code") != null && "0".equals(result.get("code"))) {
            // The area is fixed, so only the phone stored at construction varies between
            // instances.
            String dataStr = "phone=" + EncoderUtil.encode(phone) + "&area=" + EncoderUtil.encode("+86");

            String postStr = "";
            try {
                postStr = DESUtil.des3encrypt(dataStr, Config.RANDOM_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }

            QTRequestExecutor.doAsync(new GetCodeRequest(RequestConstant.getGetCodeUrl(), postStr, callback));
        } else {
            callback.callback(result);
        }
    }
}
