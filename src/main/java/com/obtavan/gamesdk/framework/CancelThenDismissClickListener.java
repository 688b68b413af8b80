/*
 * Wraps a caller's cancel handler so that a click also dismisses the activity's current dialog.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;

class CancelThenDismissClickListener
  implements View.OnClickListener
{
  final BaseActivity activity;
  private final View.OnClickListener cancelClick;

  CancelThenDismissClickListener(BaseActivity activity, View.OnClickListener cancelClick)
  {
    this.activity = activity;
    this.cancelClick = cancelClick;
  }

  public void onClick(View view)
  {
    // The caller's cancel handler runs before the dialog is dismissed. A null handler means
    // dismiss only.
    if (this.cancelClick != null) {
      this.cancelClick.onClick(view);
    }
    // dialog is read at click time, so whichever dialog the activity holds then is the one closed.
    this.activity.dialog.dismiss();
  }
}
