/*
 * Shares a title, text, image URL, bitmap and link through ShareApi.wxShare with its last argument
 * set to true, then dismisses the activity's dialog. WxShareClickListener does the same but passes
 * false.
 */
package com.obtavan.gamesdk.framework;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.share.ShareApi;

class WxCircleShareClickListener implements OnClickListener {
    final BaseActivity activity;
    private final String title, content, imgUrl, url;
    private final Bitmap bitmap;

    WxCircleShareClickListener(BaseActivity activity, String title, String content, String imgUrl,
	    Bitmap bitmap, String url) {
	this.activity = activity;
	this.title = title;
	this.content = content;
	this.imgUrl = imgUrl;
	this.bitmap = bitmap;
	this.url = url;
    }

    @Override
    public void onClick(View v) {
	ShareApi shareapi = new ShareApi(activity.mContext);
	// Concatenating with "" sends the text "null" rather than null when title or content is null.
	// Because wxShare runs first, the dialog stays up until it returns.
	shareapi.wxShare("" + title, "" + content, imgUrl, bitmap, url, true);
	activity.dialog.dismiss();
    }
}
