/*
 * Adapter built with the activity and an optional ok handler, used as the ok button of the dialog
 * stored in activity.dialog.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;

class OkThenDismissClickListener
  implements View.OnClickListener
{
  final BaseActivity activity;
  private final View.OnClickListener okClick;

  OkThenDismissClickListener(BaseActivity activity, View.OnClickListener okClick)
  {
    this.activity = activity;
    this.okClick = okClick;
  }

  public void onClick(View view)
  {
    // The caller's ok handler runs first. After that the dialog always closes.
    if (this.okClick != null) {
      this.okClick.onClick(view);
    }
    // If okClick throws, this dismiss is never reached and the dialog stays open.
    this.activity.dialog.dismiss();
  }
}
