/*
 * Shows the PK result dialog for the given PKResultModel, reusing the login dialog style
 * qt_style_dialog_login.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.dialog.QTPKDialog;
import com.obtavan.gamesdk.model.PKResultModel;
import com.obtavan.gamesdk.util.ResourceUtil;

/**
 * PK 结果弹框
 */
class PKResultRunnable implements Runnable {
    private final Activity _act;
    private final PKResultModel pkr;

    PKResultRunnable(Activity act, PKResultModel model) {
        _act = act;
        pkr = model;
    }

    @Override
    public void run() {
        int loginId = ResourceUtil.getStyleId(_act, "qt_style_dialog_login");
        QTPKDialog dialog = new QTPKDialog(_act, loginId, pkr);
        // Resets QTPKDialog's static hasShowDialog flag before the new dialog is shown.
        QTPKDialog.hasShowDialog = false;
        dialog.show();
    }
}
