/*
 * Gallery option of the picture dialog. It closes the dialog and starts an image picker whose
 * result returns to the activity's onActivityResult with request code resultImg.
 */
package com.obtavan.gamesdk.framework;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class PickFromGalleryClickListener implements OnClickListener {
    final BaseActivity activity;
    private final int resultImg;

    PickFromGalleryClickListener(BaseActivity activity, int resultImg) {
	this.activity = activity;
	this.resultImg = resultImg;
    }

    @Override
    public void onClick(View v) {
	activity.dialog.dismiss();
	Intent intent = new Intent();
	/* 开启Pictures画面Type设定为image */
	intent.setAction(Intent.ACTION_PICK);
	intent.setType("image/*");
	/* 取得相片后返回本画面 */
	activity.startActivityForResult(intent, this.resultImg);
    }
}
