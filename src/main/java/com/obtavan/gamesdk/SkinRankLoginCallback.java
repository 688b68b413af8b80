/*
 * Once login returns code 0, opens the skin ranking through ObtaVan.qt_openSkinRank and passes the
 * QTStartPKCallback along. Any other code is ignored, and this class never calls the callback
 * itself.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.callback.QTStartPKCallback;

import java.util.Map;

/**
 * 打开皮肤排行之前的登录回调
 */
class SkinRankLoginCallback implements LoginCallback {
    private final Activity _act;
    private final QTStartPKCallback _callback;

    SkinRankLoginCallback(Activity act, QTStartPKCallback callback) {
        _act = act;
        _callback = callback;
    }

    @Override
    public void callback(int code, String msg, Map userInfoMap) {
        if (code == 0) {
            ObtaVan.qt_openSkinRank(_act, _callback);
        }
    }
}
