/*
 * Selects a PK tab in the open PK dialog. The tab's PKModel becomes the activity's current choice,
 * its rule is shown in the dialog and the PK button's tag is set to its data. MSG_SHOW_PK_UPDATE
 * then makes BaseActivityHandler restyle the tabs from the new pkRid.
 */
package com.obtavan.gamesdk.framework;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtavan.gamesdk.model.PKModel;

class PKTabClickListener
  implements View.OnClickListener
{
  final BaseActivity activity;

  PKTabClickListener(BaseActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    PKModel pkModel = (PKModel)view.getTag();
    this.activity.pkRid = pkModel.getRid();
    this.activity.pkData = pkModel.getData();
    // Views are looked up in the dialog's window, not the activity, because they belong to the
    // dialog layout.
    View decorView = this.activity.dialog.getWindow().getDecorView();
    TextView showText = (TextView)decorView.findViewById(this.activity.getId("qt_pk_txt_showtxt"));
    if (showText != null) {
      showText.setText(pkModel.getRule());
    }
    // Unlike the rule text, the PK button is used without a null check, so the dialog layout must
    // contain it.
    Button pkButton = (Button)decorView.findViewById(this.activity.getId("qt_pk_btn"));
    // The clicked view's tag must hold a PKModel; its rid and data become the activity's current
    // PK selection.
    pkButton.setTag(pkModel.getData());
    this.activity.sendMessage(BaseActivity.MSG_SHOW_PK_UPDATE);
  }
}
