/*
 * Close button of the user card dialog; it dismisses whatever dialog the activity holds when
 * clicked.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.View.OnClickListener;

class CardCloseClickListener implements OnClickListener {
    final BaseActivity activity;

    CardCloseClickListener(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	activity.dialog.dismiss();
    }
}
