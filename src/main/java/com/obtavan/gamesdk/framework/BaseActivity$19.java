package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.ObtaVan;

class BaseActivity$19 implements OnClickListener {
    final BaseActivity activity;

    BaseActivity$19(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	ObtaVan.qt_showC2CDialog(activity);
	activity.dialog.dismiss();
    }
}
