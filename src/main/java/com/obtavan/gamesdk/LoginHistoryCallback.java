/*
 * When the preceding result has code "0", posts an empty body to the login-history URL through
 * LoginHistoryRequest, which relays its reply to the wrapped callback. Otherwise the preceding
 * result is handed on unchanged.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;

import java.util.Map;

/**
 * 登录历史记录回调
 */
class LoginHistoryCallback implements QT_RequestCallback {
    private final QT_RequestCallback callback;

    LoginHistoryCallback(QT_RequestCallback rc) {
        this.callback = rc;
    }

    @Override
    public void callback(Map result) {
        if(result != null && result.get("code") != null && "0".equals(result.get("code"))) {

            // The request carries no parameters, so nothing is encoded or encrypted here.
            String postStr = "";

            QTRequestExecutor.doAsync(new LoginHistoryRequest(RequestConstant.getLoginhistoryUrl(), postStr, callback));
        } else {
            callback.callback(result);
        }
    }
}
