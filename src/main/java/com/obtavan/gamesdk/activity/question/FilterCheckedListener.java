/*
 * Handles the top-bar switch and then reloads page 1. In my-questions or my-favourites mode it
 * swaps between those two lists; otherwise it toggles the solved filter.
 */
package com.obtavan.gamesdk.activity.question;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class FilterCheckedListener implements OnCheckedChangeListener {

	final QTQusListActivity activity;

	FilterCheckedListener(QTQusListActivity act) {
		activity = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Checking from my-questions moves to favourites, and unchecking from favourites moves
			// back.
			if (activity.myqt == 1) {
				activity.myqt = 0;
				activity.myfav = 1;
			} else {
				activity.solved = 1;
			}
			activity.initPage();
		} else {
			if (activity.myfav == 1) {
				activity.myqt = 1;
				activity.myfav = 0;
			} else {
				activity.solved = 0;
			}
			activity.initPage();
		}
		activity.onPrepareData();
	}
}
