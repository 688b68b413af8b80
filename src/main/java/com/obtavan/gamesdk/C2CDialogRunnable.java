/*
 * Builds and shows the C2C dialog with the qt_style_dialog_normal style and passes on whether the
 * URL should be shown.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.dialog.QTC2CDialog;
import com.obtavan.gamesdk.util.ResourceUtil;

/**
 * C2C弹窗
 */
class C2CDialogRunnable implements Runnable {
    private final Activity _act;
    private final boolean needShowUrl;

    C2CDialogRunnable(Activity act, boolean needShowUrl) {
        _act = act;
        this.needShowUrl = needShowUrl;
    }

    @Override
    public void run() {
        int styleId = ResourceUtil.getStyleId(_act, "qt_style_dialog_normal");
        QTC2CDialog dialog = new QTC2CDialog(_act, styleId, needShowUrl);
        // Clears the static hasShowDialog flag, which all QTC2CDialog instances share, before
        // showing the new dialog.
        QTC2CDialog.hasShowDialog = false;
        dialog.show();
    }
}
