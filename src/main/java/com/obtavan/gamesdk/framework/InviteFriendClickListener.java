/*
 * Invite button for a list row. The row's target travels in the view's tag and is passed unchanged
 * to the activity's doInviteFriend.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;

class InviteFriendClickListener
  implements View.OnClickListener
{
  final BaseActivity activity;

  InviteFriendClickListener(BaseActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // The view's tag must be a String, or the cast throws ClassCastException.
    String tag = (String)view.getTag();
    this.activity.doInviteFriend(tag);
  }
}
