package com.obtavan.gamesdk.framework;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;

import com.obtavan.gamesdk.share.ShareApi;

class WxCircleShareClickListener implements OnClickListener {
    final BaseActivity activity;
    private final String _t, _c, _img, _url;
    private final Bitmap _b;

    WxCircleShareClickListener(BaseActivity activity, String _t, String _c, String _img,
	    Bitmap _b, String _url) {
	this.activity = activity;
	this._t = _t;
	this._c = _c;
	this._img = _img;
	this._b = _b;
	this._url = _url;
    }

    @Override
    public void onClick(View v) {
	ShareApi shareapi = new ShareApi(activity.mContext);
	shareapi.wxShare("" + _t, "" + _c, _img, _b, _url, true);
	activity.dialog.dismiss();
    }
}
