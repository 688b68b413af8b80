/*
 * Stores KEY_ACTIVATED as true through SPUtil once the POST succeeds. Only onSuccess writes the
 * flag, and any exception from the preference write is printed and ignored.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.SPUtil;

import java.util.Map;

/**
 * 请求成功后保存激活状态
 */
class SaveActivatedRequest extends QTPostRequest {
    private final Activity ctx;

    SaveActivatedRequest(String url, String postStr, Activity ctx) {
        super(url, postStr);

        this.ctx = ctx;
    }

    @Override
    protected void onSuccess(Map result) {
        try {
            SPUtil.setSP(ctx, "KEY_ACTIVATED", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
