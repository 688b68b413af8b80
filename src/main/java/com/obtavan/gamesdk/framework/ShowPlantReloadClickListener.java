/*
 * Tap handler on the loading overlay. It retries onPrepareData when BaseActivityHandler left the
 * overlay in its error or empty state rather than loading.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;

class ShowPlantReloadClickListener
  implements View.OnClickListener
{
  final BaseActivity activity;

  ShowPlantReloadClickListener(BaseActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // Data reloads only while the bar is hidden as INVISIBLE.
    if (this.activity.mShowBar.getVisibility() == View.INVISIBLE) {
      this.activity.onPrepareData();
    }
  }
}
