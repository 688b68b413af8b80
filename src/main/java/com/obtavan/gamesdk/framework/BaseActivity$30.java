package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.util.StringUtils;

class BaseActivity$30 implements OnClickListener {
    final BaseActivity activity;

    BaseActivity$30(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	if (!StringUtils.isNull(activity.pkData)) {
	    // 不为空时创建PK
	    activity.createPk(activity.pkData);
	}
    }
}
