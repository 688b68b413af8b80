/*
 * Caches one list row's child views. They are found once when getItemView inflates the row, then
 * reused on each later bind of that recycled row.
 */
package com.obtavan.gamesdk.activity.question;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.model.ShowImgModel;

class QTQusListViewHolder {

	final QTQusListActivity activity;

	ImageView qt_img_q_user_face;
	ImageView qt_img_q_answer_best;
	ImageView qt_img_q_answer_solved;

	TextView qt_txt_q_content;

	FrameLayout qt_divider_q_answer;
	View qt_plate_q_answer;

	ImageView qt_img_q_answer_face;
	TextView qt_txt_q_numpraise;

	TextView qt_txt_q_answer_content;
	ImageView qt_img_q_answer_pic;

	TextView qt_txt_q_numclick;
	TextView qt_txt_q_numfav;

	LinearLayout qt_plate_q_praise;
	LinearLayout qt_plate_numfav;

	TextView qt_txt_q_numans;
	TextView qt_txt_q_numpoint;

	/**
	 * Reused on every bind of this row; getItemView rewrites its image and text before attaching
	 * it as the picture's tag.
	 */
	ShowImgModel mShowImgModel;

	QTQusListViewHolder(QTQusListActivity act) {
		activity = act;
	}

}
