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
    // 4 is View.INVISIBLE, so data reloads only while the bar is hidden that way.
    if (this.activity.mShowBar.getVisibility() == 4) {
      this.activity.onPrepareData();
    }
  }
}
