package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.ObtaVan;

class BaseActivity$18 implements OnClickListener {
    final BaseActivity activity;

    BaseActivity$18(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	ObtaVan.qt_showC2CDialog(activity);
    }
}
