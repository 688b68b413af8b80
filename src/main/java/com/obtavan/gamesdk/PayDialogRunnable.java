/*
 * When run, creates a QTPayDialog from the single pStr payload and the pay callback, styled with
 * qt_style_dialog_normal. It then resets the static hasShowDialog flag to false and shows the
 * dialog. Like any dialog code, it must run on the UI thread.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.dialog.QTPayDialog;
import com.obtavan.gamesdk.util.ResourceUtil;

/**
 * 支付弹窗
 */
class PayDialogRunnable implements Runnable {
    private final Activity act;
    private final QTPayCallback rc;
    private final String pStr;

    PayDialogRunnable(Activity act, String pStr, QTPayCallback rc) {
        this.act = act;
        this.pStr = pStr;
        this.rc = rc;
    }

    @Override
    public void run() {
        QTPayDialog dialog = new QTPayDialog(act, ResourceUtil.getStyleId(act, "qt_style_dialog_normal"), pStr, rc);
        QTPayDialog.hasShowDialog = false;
        dialog.show();
    }
}
