package com.obtavan.gamesdk.framework;

import android.view.View;

class BaseActivity$35
  implements View.OnClickListener
{
  final BaseActivity activity;

  BaseActivity$35(BaseActivity activity)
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
