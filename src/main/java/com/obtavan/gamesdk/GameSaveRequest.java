/*
 * Reports a save call's outcome as a new map with only code and msg: "0" on success and "-1" on
 * failure. Each uses the server's msg when present and a default text otherwise.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.network.QTPostRequest;

import java.util.HashMap;
import java.util.Map;

class GameSaveRequest extends QTPostRequest {
    private final QT_RequestCallback _callback;

    GameSaveRequest(String url, String postStr, QT_RequestCallback callback) {
        super(url, postStr);
        _callback = callback;
    }

    @Override
    protected void onSuccess(Map resultMap) {
        String message = "保存数据成功";
        if (resultMap != null && resultMap.get("msg") != null) {
            message = (String) resultMap.get("msg");
        }

        // Data and any other fields of the reply are not passed on, and a null callback drops the
        // result.
        if (_callback != null) {
            Map map = new HashMap();
            map.put("code", "0");
            map.put("msg", message);
            _callback.callback(map);
        }
    }

    @Override
    protected void onFailure(Map resultMap) {
        if (_callback != null) {
            Map map = new HashMap();
            map.put("code", "-1");
            String message = "保存数据失败";
            if (resultMap != null && resultMap.get("msg") != null) {
                message = (String) resultMap.get("msg");
            }
            map.put("msg", message);
            _callback.callback(map);
        }
    }
}
