/*
 * Resumes a score upload after a login attempt. On login code 0 it clears the upload flag with
 * ObtaVan.setUpdateing(false) and calls qt_doUpdateScore again with the saved act, callback, pStr,
 * isMulti and rid. Any other code reports a map with code "-1" and the fixed not-logged-in
 * message, but only when a callback was given.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 分数上传登录回调类
 */
class ScoreUpdateLoginCallback implements LoginCallback {
    private final Activity act;
    private final QT_RequestCallback callback;
    private final String pStr;
    private final boolean isMulti;
    private final String rid;

    ScoreUpdateLoginCallback(Activity act, QT_RequestCallback callback, String pStr, boolean isMulti, String rid) {
        this.act = act;
        this.callback = callback;
        this.pStr = pStr;
        this.isMulti = isMulti;
        this.rid = rid;
    }

    @Override
    public void callback(int code, String message, Map result) {
        if(code == 0) {
            ObtaVan.setUpdateing(false);

            ObtaVan.qt_doUpdateScore(act, callback, pStr, isMulti, rid);
        } else {
            if (callback != null) {
                Map resultMap = new HashMap();
                resultMap.put("code", "-1");
                resultMap.put("msg", "未登录");

                callback.callback(resultMap);
            }
        }
    }
}
