package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.View.OnClickListener;

class BaseActivity$29 implements OnClickListener {
    final BaseActivity activity;

    BaseActivity$29(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	activity.dialog.dismiss();
    }
}
