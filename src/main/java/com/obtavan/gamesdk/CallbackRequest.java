/*
 * Posts a body to a URL and hands the reply map, unchanged, to the callback on both success and
 * failure, so callers must check the map's code themselves.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.network.QTPostRequest;

import java.util.Map;

class CallbackRequest extends QTPostRequest {
    private final QT_RequestCallback _callback;

    CallbackRequest(String url, String postStr, QT_RequestCallback callback) {
        super(url, postStr);
        _callback = callback;
    }

    @Override
    protected void onSuccess(Map resultMap) {
        // A null callback is allowed, and the reply is then dropped.
        if (_callback != null) {
            _callback.callback(resultMap);
        }
    }

    @Override
    protected void onFailure(Map resultMap) {
        if (_callback != null) {
            _callback.callback(resultMap);
        }
    }
}
