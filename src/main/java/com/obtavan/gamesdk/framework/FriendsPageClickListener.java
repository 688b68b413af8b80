/*
 * Opens the friends page inside the main screen. The intent goes to QTMainActivity.startIntent
 * under the key QTFriendsPageActivity rather than being started directly.
 */
package com.obtavan.gamesdk.framework;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.friend.QTFriendsPageActivity;

class FriendsPageClickListener implements OnClickListener {
    final BaseActivity activity;

    FriendsPageClickListener(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	Intent i = new Intent(activity.mContext, QTFriendsPageActivity.class);
	// If there is no QTMainActivity instance, the click does nothing.
	if (QTMainActivity.getInstance() != null) {
	    QTMainActivity.getInstance().startIntent(
		    "QTFriendsPageActivity", i);
	}
    }
}
