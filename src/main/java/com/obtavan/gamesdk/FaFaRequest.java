/*
 * Sends a POST and, when the server answers with code "0" and non-empty data, 3DES-decrypts that
 * data with Config.RANDOM_KEY. It then reports a new map holding code "0" and the plaintext as
 * data. Every other outcome, including empty data or a decryption exception, forwards the server's
 * original map, whose data is still encrypted.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * FaFa 请求，成功时解密返回的数据
 */
class FaFaRequest extends QTPostRequest {
    private final QT_RequestCallback callback;

    FaFaRequest(String url, String postStr, QT_RequestCallback rc) {
        super(url, postStr);

        this.callback = rc;
    }

    @Override
    protected void onSuccess(Map result) {
        if(result != null && result.get("code") != null) {
            // The cast assumes code is a String; any other type throws ClassCastException here.
            String code = (String)result.get("code");
            if("0".equals(code)) {
                String data = (String) result.get("data");
                if(!StringUtils.isNull(data)) {
                    try {
                        String temp = DESUtil.des3decrypt(data, Config.RANDOM_KEY);

                        Map retMap = new HashMap();
                        retMap.put("code", "0");
                        retMap.put("data", temp);

                        this.callback.callback(retMap);

                        // Returning here keeps the fallback below from calling the callback a
                        // second time.
                        return;
                    } catch (Exception e) {}
                }
            }
        }

        this.callback.callback(result);
    }

    @Override
    protected void onFailure(Map result) {
        this.callback.callback(result);
    }
}
