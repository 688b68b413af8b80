package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.View.OnClickListener;

class BaseActivity$13 implements OnClickListener {
    final BaseActivity activity;

    BaseActivity$13(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	String pkid = (String) v.getTag();
	activity.doShowPK(pkid, "");
    }
}
