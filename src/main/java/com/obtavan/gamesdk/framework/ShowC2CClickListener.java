/*
 * Opens the C2C dialog through ObtaVan.qt_showC2CDialog for the activity and leaves any current
 * dialog in place.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.ObtaVan;

class ShowC2CClickListener implements OnClickListener {
    final BaseActivity activity;

    ShowC2CClickListener(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	ObtaVan.qt_showC2CDialog(activity);
    }
}
