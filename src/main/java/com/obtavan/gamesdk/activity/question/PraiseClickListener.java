/*
 * Forwards a tap on a row's praise panel to doFavorite, using the question id stored as the view's
 * tag.
 */
package com.obtavan.gamesdk.activity.question;

import android.view.View;
import android.view.View.OnClickListener;

class PraiseClickListener implements OnClickListener {

	final QTQusListActivity activity;

	PraiseClickListener(QTQusListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.doFavorite((String) v.getTag());
	}

}
