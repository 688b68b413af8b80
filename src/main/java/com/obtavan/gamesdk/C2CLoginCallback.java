/*
 * Once login succeeds with code 0, reopens the C2C dialog through ObtaVan.qt_showC2CDialog with
 * the same needShowUrl choice. Any other code is ignored, so a failed login shows nothing.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.callback.LoginCallback;

import java.util.Map;

/**
 * 显示C2C弹窗前的登录回调
 */
class C2CLoginCallback implements LoginCallback {
    private final Activity _act;
    private final boolean needShowUrl;

    C2CLoginCallback(Activity act, boolean needShowUrl) {
        _act = act;
        this.needShowUrl = needShowUrl;
    }

    @Override
    public void callback(int code, String msg, Map userInfoMap) {
        if (code == 0) {
            ObtaVan.qt_showC2CDialog(_act, needShowUrl);
        }
    }
}
