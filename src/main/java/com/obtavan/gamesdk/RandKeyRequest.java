/*
 * First step of the key handshake. The reply's data is taken as a public key, and the randkey
 * parameter holding Config.RANDOM_KEY, encoded with EncoderUtil, is RSA-encrypted with it. The
 * result is posted to the handshake URL through TokenRequest, with the same callback and failure
 * map.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.RSAUtil;

import java.util.Map;

class RandKeyRequest extends QTPostRequest {
    private final QT_RequestCallback callback;
    private final Map failureMap;

    RandKeyRequest(String url, String postStr, QT_RequestCallback callback, Map failureMap) {
        super(url, postStr);
        this.callback = callback;
        this.failureMap = failureMap;
    }

    @Override
    protected void onSuccess(Map resultMap) {
        if (resultMap == null || resultMap.get("code") == null || !"0".equals(resultMap.get("code"))) {
            // Any failure in this step calls ObtaVan.resetSecureKey and hands the raw reply to the
            // callback, not failureMap.
            ObtaVan.resetSecureKey();
            callback.callback(resultMap);
        } else {
            String publicKey = (String) resultMap.get("data");
            String encryStr = RSAUtil.rsaEncrypt("randkey=" + EncoderUtil.encode(Config.RANDOM_KEY), publicKey);
            QTRequestExecutor.doAsync(new TokenRequest(RequestConstant.getHandShakeUrl(), encryStr, callback, failureMap));
        }
    }

    @Override
    protected void onFailure(Map resultMap) {
        ObtaVan.resetSecureKey();
        callback.callback(resultMap);
    }
}
