/*
 * Checks an upgrade reply. When the data JSON carries upgrade equal to "1", it reads url and
 * version from the same JSON and posts an UpgradeDialogRunnable through runOnUiThread, so the
 * dialog is built on the UI thread no matter which thread calls onSuccess. A null result, missing
 * data or any other upgrade value shows nothing.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.JsonUtils;

import java.util.Map;

/**
 * 升级检测回调
 */
class UpgradeCheckRequest extends QTPostRequest {
    private final Activity ctx;

    UpgradeCheckRequest(String url, String postStr, Activity ctx) {
        super(url, postStr);

        this.ctx = ctx;
    }

    @Override
    protected void onSuccess(Map result) {
        if(result != null && result.get("data") != null) {
            String upgrade = JsonUtils.getValue((String)result.get("data"), "upgrade");
            if("1".equals(upgrade)) {
                String url = JsonUtils.getValue((String) result.get("data"), "url");
                String version = JsonUtils.getValue((String) result.get("data"), "version");
                ctx.runOnUiThread(new UpgradeDialogRunnable(ctx, url, version));
            }
        }
    }
}
