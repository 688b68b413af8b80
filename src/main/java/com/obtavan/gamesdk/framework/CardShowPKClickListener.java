/*
 * Opens a PK for the clicked view. Its String tag is the PK id, passed to doShowPK with an empty
 * second argument.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.View.OnClickListener;

class CardShowPKClickListener implements OnClickListener {
    final BaseActivity activity;

    CardShowPKClickListener(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	String pkid = (String) v.getTag();
	activity.doShowPK(pkid, "");
    }
}
