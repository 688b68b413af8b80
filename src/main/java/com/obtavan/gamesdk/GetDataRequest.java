/*
 * Fetches generic data. The needCache flag and cacheFileName are handed on to the QTPostRequest
 * constructor. Replies are rewritten either as code "0" with msg and data strings, or as code "-1"
 * with the server msg or a default failure text.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.network.QTPostRequest;

import java.util.HashMap;
import java.util.Map;

class GetDataRequest extends QTPostRequest {
    private final QT_RequestCallback _callback;

    GetDataRequest(String url, String postStr, boolean needCache, String cacheFileName, QT_RequestCallback callback) {
        super(url, postStr, needCache, cacheFileName);
        _callback = callback;
    }

    @Override
    protected void onSuccess(Map resultMap) {
        String message = "";
        String data = "";
        if (resultMap != null && resultMap.get("msg") != null) {
            message = (String) resultMap.get("msg");
        }
        if (resultMap != null && resultMap.get("data") != null) {
            data = (String) resultMap.get("data");
        }
        if (_callback != null) {
            Map map = new HashMap();
            map.put("code", "0");
            map.put("msg", message);
            // Data is always stored as a string, empty when the reply has none, so callers never
            // read null for it.
            map.put("data", (data == null ? "" : data) + "");
            _callback.callback(map);
        }
    }

    @Override
    protected void onFailure(Map resultMap) {
        if (_callback != null) {
            Map map = new HashMap();
            map.put("code", "-1");
            String message = "获取数据失败";
            if (resultMap != null && resultMap.get("msg") != null) {
                message = (String) resultMap.get("msg");
            }
            map.put("msg", message);
            _callback.callback(map);
        }
    }
}
