/*
 * Second step of the key handshake. The reply's data is 3DES-decrypted with Config.RANDOM_KEY, and
 * its token and timestamp are stored in Config.TOKEN and Config.TIME_STAMP. The callback then
 * receives a map with code "0" and the token wrapped in a small JSON string. A bad server code
 * gives the caller failureMap rather than the raw reply.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

class TokenRequest extends QTPostRequest {
    private final QT_RequestCallback callback;
    private final Map failureMap;

    TokenRequest(String url, String postStr, QT_RequestCallback callback, Map failureMap) {
        super(url, postStr);
        this.callback = callback;
        this.failureMap = failureMap;
    }

    @Override
    protected void onSuccess(Map resultMap) {
        if (resultMap == null || resultMap.get("code") == null || !"0".equals(resultMap.get("code"))) {
            ObtaVan.resetSecureKey();
            callback.callback(failureMap);
        } else {
            String data = (String) resultMap.get("data");

            try {
                String result = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                // The token is stored before the success map is built, so the map's data repeats
                // Config.TOKEN.
                Config.TOKEN = JsonUtils.getValue(result, "token");

                Map successMap = new HashMap<String, Object>();
                successMap.put("code", "0");
                successMap.put("message", "");
                successMap.put("data", "{\"token\" : \"" + Config.TOKEN + "\"}");

                Config.TIME_STAMP = StringUtils.str2Long(JsonUtils.getValue(result, "timestamp"), 0L);

                callback.callback(successMap);
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(failureMap);
            }
        }
    }

    @Override
    protected void onFailure(Map resultMap) {
        ObtaVan.resetSecureKey();
        callback.callback(resultMap);
    }
}
