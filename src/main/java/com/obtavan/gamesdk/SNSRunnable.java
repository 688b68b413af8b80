/*
 * Opens the SNS screens. A logged-in user whose isreg is "0" goes to QTUserSettingActivity, and
 * other logged-in users go to QTMainActivity. A logged-out user gets the login dialog, whose
 * SNSLoginCallback then calls ObtaVan.qt_openSNS.
 */
package com.obtavan.gamesdk;

import android.app.Activity;
import android.content.Intent;

import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.user.QTUserSettingActivity;
import com.obtavan.gamesdk.util.StringUtils;

/**
 * 打开SNS界面，未登录时先弹框登录
 */
class SNSRunnable implements Runnable {
    private final Activity _act;
    private final String _tab;

    SNSRunnable(Activity _act, String _tab) {
        this._act = _act;
        this._tab = _tab;
    }

    @Override
    public void run() {
        if (ObtaVan.isLogin) {
            if ("0".equals(ObtaVan.getLoginInfo(_act).getIsreg())) {    // 0=未设置用户信息
                Intent i = new Intent(_act, QTUserSettingActivity.class);
                _act.startActivity(i);
            } else {
                Intent i = new Intent(_act, QTMainActivity.class);
                // The initTab extra is added only for a non-empty tab. Otherwise the intent
                // carries no extra.
                if (!StringUtils.isNull(_tab)) {
                    i.putExtra("initTab", _tab);
                }
                _act.startActivity(i);
            }
        } else {
            ObtaVan.qt_loginView(_act, new SNSLoginCallback(_act, _tab));
        }
    }
}
