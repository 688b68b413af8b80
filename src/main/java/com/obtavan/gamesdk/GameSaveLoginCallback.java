/*
 * Retries a game data save after the login dialog. Code 0 calls ObtaVan.qt_GameSaveData with the
 * stored activity, callback and data string. Otherwise the callback gets code "-1" with a
 * not-logged-in message.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;

import java.util.HashMap;
import java.util.Map;

class GameSaveLoginCallback implements LoginCallback {
    private final Activity _act;
    private final QT_RequestCallback _callback;
    /**
     * The data to save, held until login finishes so it can be passed on unchanged.
     */
    private final String _data;

    GameSaveLoginCallback(Activity act, QT_RequestCallback callback, String data) {
        _act = act;
        _callback = callback;
        _data = data;
    }

    @Override
    public void callback(int resultCode, String resultMessage, Map userInfoMap) {
        if (resultCode == 0) {
            ObtaVan.qt_GameSaveData(_act, _callback, _data);
        } else {
            if (_callback != null) {
                Map resultMap = new HashMap();
                resultMap.put("code", "-1");
                resultMap.put("msg", "未登录");
                _callback.callback(resultMap);
            }
        }
    }
}
