/*
 * Cancel button of the share dialog; it only dismisses the dialog the activity holds at click
 * time.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.View.OnClickListener;

class ShareCancelClickListener implements OnClickListener {
    final BaseActivity activity;

    ShareCancelClickListener(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	activity.dialog.dismiss();
    }
}
