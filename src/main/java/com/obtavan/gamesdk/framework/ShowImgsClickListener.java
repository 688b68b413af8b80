/*
 * Opens QTShowImgsActivity for a tapped picture, reading what to show from the view's tag. A
 * ShowImgModel supplies one url, one caption and a start index; any other tag must be a String
 * url, shown alone at index 0.
 */
package com.obtavan.gamesdk.framework;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.activity.QTShowImgsActivity;
import com.obtavan.gamesdk.model.ShowImgModel;

class ShowImgsClickListener implements OnClickListener {
    final BaseActivity activity;

    ShowImgsClickListener(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	Object t = v.getTag();
	// A null tag makes the click do nothing.
	if (t != null) {
	    if (t instanceof ShowImgModel) {
		ShowImgModel model = (ShowImgModel) v.getTag();
		String[] imageUrls = new String[1];
		imageUrls[0] = model.getImgs();
		String[] imagecontents = new String[1];
		imagecontents[0] = model.getContents();
		int imageIndex = model.getIndex();
		Intent intent = new Intent(activity.mContext, QTShowImgsActivity.class);
		intent.putExtra("imageUrls", imageUrls);
		intent.putExtra("imageindex", imageIndex);
		intent.putExtra("contents", imagecontents);
		activity.startActivity(intent);
	    } else {
		// Any tag that is not a model is cast to String, and this branch sends no contents extra.
		String u = (String) v.getTag();
		String[] imageUrls = new String[1];
		imageUrls[0] = u;
		Intent intent = new Intent(activity.mContext, QTShowImgsActivity.class);
		intent.putExtra("imageUrls", imageUrls);
		intent.putExtra("imageindex", 0);
		activity.startActivity(intent);
	    }
	}
    }
}
