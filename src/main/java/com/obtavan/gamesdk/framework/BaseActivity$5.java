package com.obtavan.gamesdk.framework;

import android.view.View;

class BaseActivity$5
  implements View.OnClickListener
{
  final BaseActivity activity;

  BaseActivity$5(BaseActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // Closes the whole activity, not just a dialog.
    this.activity.finish();
  }
}
