/*
 * Chains the pay list request after an earlier call. Only a reply with code "0" starts
 * PayListRequest, sent with an empty body, and that request answers the same callback.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;

import java.util.Map;

class PayListCallback implements QT_RequestCallback {
    private final QT_RequestCallback callback;

    PayListCallback(QT_RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void callback(Map resultMap) {
        // Null, codeless and non-"0" replies are forwarded unchanged.
        if (resultMap == null || resultMap.get("code") == null || !"0".equals(resultMap.get("code"))) {
            callback.callback(resultMap);
        } else {
            QTRequestExecutor.doAsync(new PayListRequest(RequestConstant.getPayList(), "", callback));
        }
    }
}
