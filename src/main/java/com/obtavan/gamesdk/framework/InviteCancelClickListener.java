/*
 * Cancel button of the invite dialog, built with the BaseActivity whose dialog field it closes.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;

class InviteCancelClickListener
  implements View.OnClickListener
{
  final BaseActivity activity;

  InviteCancelClickListener(BaseActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Plain close button that dismisses the activity's dialog and does nothing else.
   */
  public void onClick(View view)
  {
    this.activity.dialog.dismiss();
  }
}
