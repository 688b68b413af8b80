/*
 * Shows the login dialog styled with qt_style_dialog_login and hands it the callback that receives
 * the login result. The 0 and true arguments are passed as fixed values.
 */
package com.obtavan.gamesdk;

import android.app.Activity;

import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.dialog.QTLoginDialog;
import com.obtavan.gamesdk.util.ResourceUtil;

/**
 * 弹框登录
 */
class LoginDialogRunnable implements Runnable {
    private final Activity _act;
    private final LoginCallback _callback;

    LoginDialogRunnable(Activity act, LoginCallback callback) {
        _act = act;
        _callback = callback;
    }

    @Override
    public void run() {
        int loginId = ResourceUtil.getStyleId(_act, "qt_style_dialog_login");
        QTLoginDialog dialog = new QTLoginDialog(_act, loginId, 0, true, _callback);
        // Resets the static hasShowDialog flag, which all QTLoginDialog instances share, before
        // show().
        QTLoginDialog.hasShowDialog = false;
        dialog.show();
    }
}
