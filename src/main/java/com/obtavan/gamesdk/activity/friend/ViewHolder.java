/*
 * Caches one friend row's header, face, name and delete widgets so QTFriendsListAdapter.getView
 * can reuse recycled rows without repeated lookups.
 */
package com.obtavan.gamesdk.activity.friend;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
    final QTFriendsListAdapter adapter;
    LinearLayout qt_plate_sort_catalog;
    ImageView qt_img_user_face;
    TextView qt_txt_sort_catalog;
    TextView qt_txt_sort_title;
    TextView qt_txt_delete;

    ViewHolder(QTFriendsListAdapter adapter) {
        this.adapter = adapter;
    }
}
