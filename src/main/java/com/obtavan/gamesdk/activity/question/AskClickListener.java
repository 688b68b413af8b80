/*
 * Opens the ask-question screen for the current category when the top-bar ask button is tapped.
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.activity.QTMainActivity;

class AskClickListener implements OnClickListener {

	final QTQusListActivity activity;

	AskClickListener(QTQusListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		// Clearing the update id makes the next onUpdateSomeData reload the whole list rather than
		// refetch one question.
		activity.setUpdateId("");
		Intent intent = new Intent(activity, QTQusAskActivity.class);
		intent.putExtra("catid", "" + activity.catid);
		QTMainActivity.getInstance().startFullIntent(intent);
	}
}
