/*
 * Camera option of the picture dialog. After closing the dialog it asks a camera app to write a
 * photo to a new file in Config.FILE_PIC_SCREENSHOT and to return with request code resultPhone.
 * The file name is kept in the activity's localTempImageFileName for when the result arrives.
 */
package com.obtavan.gamesdk.framework;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.config.Config;

import java.io.File;
import java.util.Date;

class TakePhotoClickListener implements OnClickListener {
    final BaseActivity activity;
    private final int resultPhone;

    TakePhotoClickListener(BaseActivity activity, int resultPhone) {
	this.activity = activity;
	this.resultPhone = resultPhone;
    }

    @Override
    public void onClick(View v) {
	activity.dialog.dismiss();
	// 判断内存卡是否可用，可用的话就进行存储操作
	if (Environment.getExternalStorageState()
		.equals(Environment.MEDIA_MOUNTED)) {
	    try {
		activity.localTempImageFileName = "";
		// A millisecond-time name keeps successive shots from overwriting each other.
		activity.localTempImageFileName = String.valueOf((new Date()).getTime())
			+ ".png";
		File filePath = Config.FILE_PIC_SCREENSHOT;
		if (!filePath.exists()) {
		    filePath.mkdirs();
		}
		Intent intent = new Intent(
			MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(filePath, activity.localTempImageFileName);
		Uri u = Uri.fromFile(f);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		activity.startActivityForResult(intent, this.resultPhone);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
}
