/*
 * Runs after a preceding request. On a code "0" result it 3DES-encrypts the prebuilt body with
 * Config.RANDOM_KEY and sends it through FaFaRequest, whose decrypted reply reaches the wrapped
 * callback. Any other result, null included, is passed on as is.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;

import java.util.Map;

/**
 * 前置请求成功后发起 FaFa 请求的回调
 */
class FaFaCallback implements QT_RequestCallback {
    private final String postStr;
    private final QT_RequestCallback callback;

    FaFaCallback(String postStr, QT_RequestCallback callback) {
        this.postStr = postStr;
        this.callback = callback;
    }

    @Override
    public void callback(Map result) {
        if(result != null && result.get("code") != null && "0".equals(result.get("code"))) {

            // The local shadows the field: this.postStr is the plaintext input and postStr the
            // encrypted body, which stays empty if encryption throws.
            String postStr = "";
            try {
                postStr = DESUtil.des3encrypt(this.postStr, Config.RANDOM_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }

            QTRequestExecutor.doAsync(new FaFaRequest(RequestConstant.getFaFaUrl(), postStr, callback));
        } else {
            callback.callback(result);
        }
    }
}
