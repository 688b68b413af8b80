/*
 * Click handler that calls finish on the BaseActivity it was built with.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;

class FinishClickListener
  implements View.OnClickListener
{
  final BaseActivity activity;

  FinishClickListener(BaseActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // Closes the whole activity, not just a dialog.
    this.activity.finish();
  }
}
