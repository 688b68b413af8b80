/*
 * Handles a tap on an avatar whose String tag is a uid. The logged-in user's own uid opens the
 * full profile screen through QTMainActivity; any other uid opens the user card through
 * doShowCard.
 */
package com.obtavan.gamesdk.framework;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;
import com.obtavan.gamesdk.util.StringUtils;

class UserFaceClickListener implements OnClickListener {
    final BaseActivity activity;

    UserFaceClickListener(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	String uid = (String) v.getTag();
	// A null or empty uid does nothing.
	if (StringUtils.isNull(uid)) {
	    return;
	}
	// If QTMainActivity has no instance, even the user's own uid falls through to the card.
	if (ObtaVan.getLoginInfo(activity).getUserid().equals(uid)
		&& QTMainActivity.getInstance() != null) {
	    Intent intent = new Intent(activity, QTUserInfoActivity.class);
	    intent.putExtra("uid", uid);
	    QTMainActivity.getInstance().startFullIntent(intent);
	} else {
	    activity.doShowCard(uid);
	}
    }
}
