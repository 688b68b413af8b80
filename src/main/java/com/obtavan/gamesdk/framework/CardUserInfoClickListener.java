/*
 * From the user card, opens QTUserInfoActivity for the uid held as the clicked view's String tag,
 * then closes the card dialog.
 */
package com.obtavan.gamesdk.framework;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;

class CardUserInfoClickListener implements OnClickListener {
    final BaseActivity activity;

    CardUserInfoClickListener(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	String uid = (String) v.getTag();
	Intent intent = new Intent(activity.mContext, QTUserInfoActivity.class);
	intent.putExtra("uid", uid);
	activity.startActivity(intent);
	// The dismiss comes after startActivity, so the card closes as the new screen opens.
	activity.dialog.dismiss();
    }
}
