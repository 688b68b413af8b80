/*
 * Sends the C2C join request and clears ObtaVan's updating flag whichever way it ends. Success
 * passes the reply map through unchanged. Failure is reduced to code "-1" with the server msg or a
 * default text.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.network.QTPostRequest;

import java.util.HashMap;
import java.util.Map;

class JoinC2CRequest extends QTPostRequest {
    private final QT_RequestCallback _callback;

    JoinC2CRequest(String url, String postStr, QT_RequestCallback callback) {
        super(url, postStr);
        _callback = callback;
    }

    @Override
    protected void onSuccess(Map resultMap) {
        // The flag is cleared before the callback runs, so it is already reset when the caller
        // reacts to the reply.
        ObtaVan.setUpdateing(false);

        if (_callback != null) {
            _callback.callback(resultMap);
        }
    }

    @Override
    protected void onFailure(Map resultMap) {
        ObtaVan.setUpdateing(false);
        if (_callback != null) {
            Map map = new HashMap();
            map.put("code", "-1");
            String message = "qt_joinC2C onFailure";
            if (resultMap != null && resultMap.get("msg") != null) {
                message = (String) resultMap.get("msg");
            }
            map.put("msg", message);
            _callback.callback(map);
        }
    }
}
