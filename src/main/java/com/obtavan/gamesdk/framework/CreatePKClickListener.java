/*
 * Create button of the PK dialog. It calls createPk with the activity's pkData, which
 * PKTabClickListener sets when a tab is chosen.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.util.StringUtils;

class CreatePKClickListener implements OnClickListener {
    final BaseActivity activity;

    CreatePKClickListener(BaseActivity activity) {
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
