/*
 * Turns the saved game data reply into a flat map for the caller. onSuccess takes msg, falling
 * back to a default success text, and decrypts data with Config.RANDOM_KEY. It then pulls gid,
 * uid, data and dtime out of the decrypted JSON and also passes the whole decrypted string as
 * jsonStr. A decryption error is routed to onFailure(null), which reports code "-1" with the
 * default failure text.
 */
package com.obtavan.gamesdk;

import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class GameLoadRequest extends QTPostRequest {
    private final QT_RequestCallback _callback;

    GameLoadRequest(String url, String postStr, QT_RequestCallback callback) {
        super(url, postStr);
        _callback = callback;
    }

    @Override
    protected void onSuccess(Map resultMap) {
        String message = "获取保存数据成功";
        String data = "";
        if (resultMap != null && resultMap.get("msg") != null) {
            message = (String) resultMap.get("msg");
        }
        if (resultMap != null && resultMap.get("data") != null) {
            data = (String) resultMap.get("data");
            try {
                data = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here keeps the callback from also receiving a success map.
                onFailure(null);
                return;
            }
        }
        if (_callback != null) {
            Map map = new HashMap();
            map.put("code", "0");
            map.put("msg", message);
            // The null guard covers a decrypt result of null.
            String jsonStr = data == null ? "" : data;
            String gid = JsonUtils.getValue(jsonStr, "gid");
            String uid = JsonUtils.getValue(jsonStr, "uid");
            String info = JsonUtils.getValue(jsonStr, "data");
            String dtime = JsonUtils.getValue(jsonStr, "dtime");
            map.put("gid", gid);
            map.put("uid", uid);
            map.put("data", info);
            map.put("dtime", dtime);
            map.put("jsonStr", jsonStr);
            _callback.callback(map);
        }
    }

    @Override
    protected void onFailure(Map resultMap) {
        if (_callback != null) {
            Map map = new HashMap();
            map.put("code", "-1");
            String message = "获取保存数据失败";
            // A server msg replaces the default text. All other fields of the reply are dropped.
            if (resultMap != null && resultMap.get("msg") != null) {
                message = (String) resultMap.get("msg");
            }
            map.put("msg", message);
            _callback.callback(map);
        }
    }
}
