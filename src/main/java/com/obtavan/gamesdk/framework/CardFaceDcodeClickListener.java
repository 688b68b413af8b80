/*
 * Flips the card between its two images: each click toggles isCardShowFace and redraws the card
 * through ShowUCardImg with the new value.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.View.OnClickListener;

class CardFaceDcodeClickListener implements OnClickListener {
    final BaseActivity activity;

    CardFaceDcodeClickListener(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	activity.isCardShowFace = !activity.isCardShowFace;
	activity.ShowUCardImg(activity.isCardShowFace);
    }
}
