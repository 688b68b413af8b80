/*
 * Caches the child views of one rank row, so QTRankPageActivity's getItemView finds them once per
 * inflated view and reuses them through the view's tag.
 */
package com.obtavan.gamesdk.activity.rank;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class RankItemViewHolder {
	final QTRankPageActivity activity;

	RankItemViewHolder(final QTRankPageActivity activity) {
		this.activity = activity;
	}

	ImageView qt_rank_img_user_face;

	RelativeLayout qt_rank_plate_user_head;

	ImageView qt_rank_img_user_head;

	TextView qt_rank_txt_user_ranknum;

	ImageView qt_rank_img_user_ranknum;

	Button qt_btn_rank_action;

	TextView qt_txt_rank_name;

	TextView qt_txt_rank_userid;

	TextView qt_txt_rank_score;

	FrameLayout qt_rank_item_divider;
}
