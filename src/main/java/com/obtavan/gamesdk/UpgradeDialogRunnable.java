/*
 * When run, creates a QTUpgradeDialog with the given url and version, styled by
 * qt_style_dialog_login. It then clears the static hasShowDialog flag and shows the dialog, which
 * requires running on the UI thread.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.dialog.QTUpgradeDialog;
import com.obtavan.gamesdk.util.ResourceUtil;

/**
 * 升级弹窗
 */
class UpgradeDialogRunnable implements Runnable{
    private final Activity ctx;
    private final String url;
    private final String version;

    UpgradeDialogRunnable(Activity ctx, String url, String version) {
        this.ctx = ctx;
        this.url = url;
        this.version = version;
    }

    @Override
    public void run() {
        QTUpgradeDialog dialog = new QTUpgradeDialog(ctx, ResourceUtil.getStyleId(ctx, "qt_style_dialog_login"), url, version);
        QTUpgradeDialog.hasShowDialog = false;
        dialog.show();
    }
}
