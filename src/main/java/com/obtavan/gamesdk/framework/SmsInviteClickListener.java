/*
 * Sends an invite by SMS. The click closes the dialog, opens the SMS app with the message
 * prefilled, then reports the share to the tracking url in the background.
 */
package com.obtavan.gamesdk.framework;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.MD5Util;
import com.obtavan.gamesdk.util.StringUtils;

class SmsInviteClickListener
  implements View.OnClickListener
{
  final BaseActivity activity;
  private final String phone;
  private final String content;
  private final String url;

  SmsInviteClickListener(BaseActivity activity, String phone, String content, String url)
  {
    this.activity = activity;
    this.phone = phone;
    this.content = content;
    this.url = url;
  }

  /**
   * Dismisses the dialog, then opens an SMS app addressed to phone. The body is content followed
   * directly by url.
   */
  public void onClick(View view)
  {
    this.activity.dialog.dismiss();
    Uri smsUri = Uri.parse(new StringBuilder("smsto:").append(this.phone).toString());
    Intent intent = new Intent("android.intent.action.SENDTO", smsUri);
    // String.valueOf turns a null content into the word null, and StringBuilder likewise appends
    // null for a null url; the two are joined with no separator.
    intent.putExtra("sms_body", new StringBuilder(String.valueOf(this.content)).append(this.url).toString());
    this.activity.startActivity(intent);
    // Tracking sends only an MD5 hash of the phone and is skipped when StringUtils.isNull reports
    // it missing. The SMS intent starts either way.
    if (!StringUtils.isNull(this.phone))
    {
      String params = new StringBuilder("phone=").append(MD5Util.md5(this.phone)).toString();
      // The tracking request is fire and forget: doAsync gets a plain QTPostRequest, and nothing
      // here waits for or reads its reply.
      QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getTrackShareUrl(), params));
    }
  }
}
