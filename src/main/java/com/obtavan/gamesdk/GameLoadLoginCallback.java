/*
 * Resumes a game data load after the login dialog. Code 0 calls ObtaVan.qt_GameLoadData with the
 * same activity and callback. Otherwise the callback receives code "-1" with a not-logged-in
 * message.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;

import java.util.HashMap;
import java.util.Map;

class GameLoadLoginCallback implements LoginCallback {
    private final Activity _act;
    private final QT_RequestCallback _callback;

    GameLoadLoginCallback(Activity act, QT_RequestCallback callback) {
        _act = act;
        _callback = callback;
    }

    @Override
    public void callback(int resultCode, String resultMessage, Map userInfoMap) {
        if (resultCode == 0) {
            ObtaVan.qt_GameLoadData(_act, _callback);
        } else {
            // With a null callback the failure is dropped.
            if (_callback != null) {
                Map resultMap = new HashMap();
                resultMap.put("code", "-1");
                resultMap.put("msg", "未登录");
                _callback.callback(resultMap);
            }
        }
    }
}
