/*
 * Sends the auto-login request once a preceding request has succeeded. When the incoming result
 * map has code "0", it builds a body from the stored autoKey and deviceId, 3DES-encrypts it with
 * Config.RANDOM_KEY and posts it asynchronously through AutoLoginRequest, which hands its reply to
 * the wrapped callback. Any other result, including null, goes straight to the wrapped callback,
 * so the caller hears back on both paths.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.SignUtil;

import java.util.Map;

/**
 * 自动登录回调
 */
class AutoLoginCallback implements QT_RequestCallback {
    private final QT_RequestCallback callback;
    private final String autoKey;
    private final String deviceId;

    AutoLoginCallback(String autoKey, String deviceId, QT_RequestCallback rc) {
        this.autoKey = autoKey;
        this.deviceId = deviceId;
        this.callback = rc;
    }

    @Override
    public void callback(Map result) {
        // "0".equals on the raw map value matches only the String "0"; an Integer 0 takes the else
        // branch.
        if(result != null && result.get("code") != null && "0".equals(result.get("code"))) {
            String signStr = "autokey=" + autoKey + "&deviceid=" + deviceId;
            SignUtil.sign(signStr);
            String dataStr = "autokey=" + EncoderUtil.encode(autoKey) + "&deviceid=" + EncoderUtil.encode(deviceId);

            String postStr = "";
            try {
                // If encryption throws, the exception is only printed and postStr stays empty, so
                // the request goes out with an empty body.
                postStr = DESUtil.des3encrypt(dataStr, Config.RANDOM_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }


            LogDebugger.info("my_autoLogin", "postStr " + postStr);
            QTRequestExecutor.doAsync(new AutoLoginRequest(RequestConstant.getAutoLoginUrl(), postStr, callback));
        } else {
            callback.callback(result);
        }
    }
}
