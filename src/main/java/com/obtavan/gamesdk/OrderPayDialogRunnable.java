/*
 * When run, builds a QTPayDialog for one order, styled with the qt_style_dialog_normal resource
 * and carrying orderId, pName, money, extInfo and the pay callback, then shows it. Because it
 * creates and shows a dialog, it has to run on the UI thread, for example through runOnUiThread.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.dialog.QTPayDialog;
import com.obtavan.gamesdk.util.ResourceUtil;

/**
 * 订单支付弹窗
 */
class OrderPayDialogRunnable implements Runnable {
    private final Activity act;
    private final QTPayCallback rc;
    private final String orderId;
    private final String pName;
    private final String money;
    private final String extInfo;

    OrderPayDialogRunnable(Activity act, String orderId, String pName, String money, String extInfo, QTPayCallback rc) {
        this.act = act;
        this.rc = rc;

        this.orderId = orderId;
        this.pName = pName;
        this.money = money;
        this.extInfo = extInfo;
    }

    @Override
    public void run() {
        QTPayDialog dialog = new QTPayDialog(act, ResourceUtil.getStyleId(act, "qt_style_dialog_normal"), orderId, pName, money, extInfo, rc);
        // The static hasShowDialog flag is cleared just before show(), so each new dialog starts
        // with it false.
        QTPayDialog.hasShowDialog = false;
        dialog.show();
    }
}
