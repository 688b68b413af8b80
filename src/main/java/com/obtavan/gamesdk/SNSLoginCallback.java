/*
 * After a successful login from the SNS entry point, marks ObtaVan as logged in, shows the
 * login-success toast and calls qt_openSNS with the requested tab. A non-zero code does nothing.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

/**
 * sns登录回调
 */
class SNSLoginCallback implements LoginCallback {
    private final Activity _act;
    private final String _tab;

    SNSLoginCallback(Activity _act, String _tab) {
        this._act = _act;
        this._tab = _tab;
    }

    @Override
    public void callback(int resultCode, String resultMessage, Map userInfoMap) {
        if (resultCode == 0) {
            ObtaVan.isLogin = true;
            ToastUtil.showToast(_act, ResourceUtil.getStringId(_act, "qt_string_login_success"));
            ObtaVan.qt_openSNS(_act, _tab);
        }
    }
}
