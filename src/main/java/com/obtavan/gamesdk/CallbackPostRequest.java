/*
 * Forwards the result map of a POST unchanged to an optional callback, on both success and
 * failure. A null callback is allowed and means the reply is dropped, since each handler checks
 * for it first.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.network.QTPostRequest;

import java.util.Map;

/**
 * 将请求结果转交给回调的请求
 */
class CallbackPostRequest extends QTPostRequest {
    private final QT_RequestCallback callback;

    CallbackPostRequest(String url, String postStr, QT_RequestCallback callback) {
        super(url, postStr);

        this.callback = callback;
    }

    @Override
    protected void onSuccess(Map result) {
        if(callback != null) {
            callback.callback(result);
        }
    }

    @Override
    protected void onFailure(Map result) {
        if(callback != null) {
            callback.callback(result);
        }
    }
}
