/*
 * Runs after an earlier request. When that reply has code "0", it encrypts the stored post string
 * with Config.RANDOM_KEY and sends it through AlipayMsgRequest, which answers the same callback.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;

import java.util.Map;

class AlipayMsgCallback implements QT_RequestCallback {
    private final String postStr;
    private final QT_RequestCallback callback;

    AlipayMsgCallback(String postStr, QT_RequestCallback callback) {
        this.postStr = postStr;
        this.callback = callback;
    }

    @Override
    public void callback(Map resultMap) {
        // A null map, a missing code or any code other than "0" is forwarded unchanged, and no
        // second request is made.
        if (resultMap == null || resultMap.get("code") == null || !"0".equals(resultMap.get("code"))) {
            callback.callback(resultMap);
        } else {
            String enCodeStr;
            try {
                enCodeStr = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
            } catch (Exception e) {
                // If encryption throws, the request is still sent, with an empty body.
                enCodeStr = "";
                e.printStackTrace();
            }
            QTRequestExecutor.doAsync(new AlipayMsgRequest(RequestConstant.getAlipayMsg(), enCodeStr, callback));
        }
    }
}
