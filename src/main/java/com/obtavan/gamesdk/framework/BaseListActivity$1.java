package com.obtavan.gamesdk.framework;

import android.view.View;

class BaseListActivity$1
  implements View.OnClickListener
{
  final BaseListActivity activity;

  BaseListActivity$1(BaseListActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Tapping the empty placeholder calls doBack on the owning list activity.
   */
  public void onClick(View view)
  {
    this.activity.doBack();
  }
}
