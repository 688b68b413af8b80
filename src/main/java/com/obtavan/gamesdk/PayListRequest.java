/*
 * Decrypts the pay list reply. When code is "0" and data is not empty, data is 3DES-decrypted with
 * Config.RANDOM_KEY and delivered in a new map that holds code "0" and the plain data.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

class PayListRequest extends QTPostRequest {
    private final QT_RequestCallback callback;

    PayListRequest(String url, String postStr, QT_RequestCallback callback) {
        super(url, postStr);
        this.callback = callback;
    }

    @Override
    protected void onSuccess(Map resultMap) {
        String data;
        if (resultMap == null || resultMap.get("code") == null || !"0".equals(resultMap.get("code")) ||
                StringUtils.isNull(data = (String) resultMap.get("data"))) {
            // Errors, missing codes and empty data go back as the raw reply.
            callback.callback(resultMap);
        } else {
            try {
                data = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                Map decryptMap = new HashMap<String, String>();
                decryptMap.put("code", "0");
                decryptMap.put("data", data);

                callback.callback(decryptMap);
            } catch (Exception e) {
                // On a decryption error the reply map itself is changed to code "-1", so the
                // caller does not treat the still-encrypted data as a success.
                resultMap.put("code", "-1");
                callback.callback(resultMap);
            }
        }
    }

    @Override
    protected void onFailure(Map resultMap) {
        callback.callback(resultMap);
    }
}
