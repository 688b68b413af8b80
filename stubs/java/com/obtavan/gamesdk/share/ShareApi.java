package com.obtavan.gamesdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat share API (not served here): hands the title, text and link to
 * Android's ACTION_SEND chooser. Images are not passed on.
 */
public class ShareApi {

	private final Context mContext;

	public ShareApi(Context context) {
		mContext = context;
	}

	public void wxShare(String title, String text, String imgUrl, String url, boolean timeline) {
		wxShare(title, text, imgUrl, null, url, timeline);
	}

	/**
	 * @param timeline true 分享到朋友圈，false 分享给好友
	 */
	public void wxShare(String title, String text, String imgUrl, Bitmap bitmap, String url, boolean timeline) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		Intent chooser = Intent.createChooser(intent, timeline ? "分享到朋友圈" : "分享给微信好友");
		if (!(mContext instanceof Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(chooser);
	}
}
