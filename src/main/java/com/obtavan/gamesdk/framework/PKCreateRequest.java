/*
 * Handles the reply to a PK creation request posted with a url and a body. On success it hides the
 * spinner, shows a toast, closes the PK dialog if it is still open, and launches the PK through
 * ObtaVan.startPK with the reply's data. It then calls the activity's startPK. On failure it hides
 * the spinner and shows either the server message or a default.
 */
package com.obtavan.gamesdk.framework;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

class PKCreateRequest extends QTPostRequest
{
  final BaseActivity activity;

  PKCreateRequest(BaseActivity activity, String url, String postStr)
  {
    super(url, postStr);
    this.activity = activity;
  }

  /**
   * REMOVE_PROGRESS is sent first in both outcomes. A server "msg" is shown when present; otherwise the
   * default string is shown.
   */
  protected void onSuccess(Map map)
  {
    this.activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
    if ((map != null) && (map.get("msg") != null)) {
      ToastUtil.showToast(this.activity.mContext, map.get("msg") + "");
    } else {
      ToastUtil.showToast(this.activity.mContext, ResourceUtil.getStringId(this.activity.mContext, "qt_string_request_success"));
    }
    // Only a dialog that is still showing is dismissed, and startPK runs after it closes.
    if ((this.activity.dialog != null) && (this.activity.dialog.isShowing())) {
      this.activity.dialog.dismiss();
    }
    // data is the PK game url, handed to the game
    ObtaVan.startPK(this.activity, (String) map.get("data"));
    // The activity's own startPK hook runs last, after the launch call.
    this.activity.startPK();
  }

  protected void onFailure(Map map)
  {
    this.activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
    if ((map != null) && (map.get("msg") != null)) {
      ToastUtil.showToast(this.activity.mContext, map.get("msg") + "");
      // The return skips the default toast, so exactly one toast is shown.
      return;
    }
    ToastUtil.showToast(this.activity.mContext, ResourceUtil.getStringId(this.activity.mContext, "qt_string_request_failure"));
  }
}
