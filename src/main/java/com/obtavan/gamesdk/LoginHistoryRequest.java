/*
 * Passes the raw result map of a POST, unchanged, to the wrapped callback from both onSuccess and
 * onFailure. The receiver must therefore read the code field itself to tell the two apart.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.network.QTPostRequest;

import java.util.Map;

/**
 * 登录历史记录请求
 */
class LoginHistoryRequest extends QTPostRequest {
    private final QT_RequestCallback callback;

    LoginHistoryRequest(String url, String postStr, QT_RequestCallback rc) {
        super(url, postStr);

        this.callback = rc;
    }

    @Override
    protected void onSuccess(Map result) {
        this.callback.callback(result);
    }

    @Override
    protected void onFailure(Map result) {
        this.callback.callback(result);
    }
}
