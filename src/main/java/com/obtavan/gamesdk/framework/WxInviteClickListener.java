/*
 * Dismisses the activity's dialog, then shares the title, text and a suffixed link through
 * ShareApi.wxShare with no image and false as the last argument. When a phone is known, it also
 * posts the phone's MD5 to the share-tracking URL.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;

import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.share.ShareApi;
import com.obtavan.gamesdk.util.MD5Util;
import com.obtavan.gamesdk.util.StringUtils;

class WxInviteClickListener
  implements View.OnClickListener
{
  final BaseActivity activity;
  private final String url;
  private final String title;
  private final String content;
  private final String phone;

  WxInviteClickListener(BaseActivity activity, String url, String title, String content, String phone)
  {
    this.activity = activity;
    this.url = url;
    this.title = title;
    this.content = content;
    this.phone = phone;
  }

  public void onClick(View view)
  {
    // Dismissing comes first here, while the bitmap share listeners dismiss only after sharing.
    this.activity.dialog.dismiss();
    // ShareApi is built from the activity itself, where the bitmap share listeners use its
    // mContext field.
    ShareApi shareApi = new ShareApi(this.activity);
    // Only the result of getUrlWithShareSuffix is shared; the url field itself is never sent.
    String shareUrl = StringUtils.getUrlWithShareSuffix(this.activity, this.url);
    // Adding "" turns a null title or content into the text "null" rather
    // than passing null.
    shareApi.wxShare(this.title + "", this.content + "", "", shareUrl, false);
    // Share tracking sends only the MD5 of the phone and runs only when a phone is given. It does
    // not wait for the share result.
    if (!StringUtils.isNull(this.phone))
    {
      // The body is a single form field: "phone=" followed by the digest, with no other
      // parameters.
      String params = new StringBuilder("phone=").append(MD5Util.md5(this.phone)).toString();
      // The request goes through QTRequestExecutor.doAsync, and onClick never reads its response.
      QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getTrackShareUrl(), params));
    }
  }
}
