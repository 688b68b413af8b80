package com.obtavan.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.PKResultModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.Map;

/**
 * PK结果 (extra pkid)
 */
public class QTPKResultActivity extends BaseActivity {

	/**
	 * 显示PK结果
	 */
	final int MSG_SHOW_RESULT = 1000;

	private String pkid = "";

	private ImageView qt_pk_img_cface;
	private ImageView qt_pk_img_dface;
	private ImageView qt_pk_img_result;
	private TextView qt_pk_txt_cscore;
	private TextView qt_pk_txt_dscore;
	private TextView qt_pk_txt_result;
	private TextView qt_pk_txt_pktext;

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_RESULT:
			showResult((PKResultModel) msg.obj);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		isSingleActivity = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		super.init();
		Intent intent = getIntent();
		if (intent != null) {
			pkid = intent.getStringExtra("pkid");
		}
		qt_pk_img_cface = (ImageView) rootView.findViewById(getId("qt_pk_img_cface"));
		qt_pk_img_dface = (ImageView) rootView.findViewById(getId("qt_pk_img_dface"));
		qt_pk_img_result = (ImageView) rootView.findViewById(getId("qt_pk_img_result"));
		qt_pk_txt_cscore = (TextView) rootView.findViewById(getId("qt_pk_txt_cscore"));
		qt_pk_txt_dscore = (TextView) rootView.findViewById(getId("qt_pk_txt_dscore"));
		qt_pk_txt_result = (TextView) rootView.findViewById(getId("qt_pk_txt_result"));
		qt_pk_txt_pktext = (TextView) rootView.findViewById(getId("qt_pk_txt_pktext"));
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(getString(getStringId("qt_string_pk_result")));
	}

	@Override
	public void onPrepareData() {
		String body = "pkid=" + pkid;
		try {
			body = DESUtil.des3encrypt(body, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
			body = "";
		}
		Request mRequest = new Request(this, RequestConstant.getPkResultUrl(), "post", body) {
			@Override
			protected void onSuccess(Map datas) {
				String data = (String) datas.get("data");
				if (!StringUtils.isNull(data)) {
					try {
						data = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
					} catch (Exception e) {
						data = "";
					}
					PKResultModel model = (PKResultModel) JsonUtils.bindData(data, PKResultModel.class);
					if (model != null) {
						sendMessage(MSG_SHOW_RESULT, model);
					}
				}
			}
		};
		doAsync(mRequest);
	}

	/**
	 * 双方头像、分数与胜负 (result "0" 为输)
	 */
	final void showResult(PKResultModel model) {
		ImageLoader.getInstance().displayImage(model.getCuserface(), qt_pk_img_cface, circularOptions);
		ImageLoader.getInstance().displayImage(model.getDuserface(), qt_pk_img_dface, circularOptions);
		qt_pk_txt_cscore.setText(model.getCscore());
		qt_pk_txt_dscore.setText(model.getDscore());
		if ("0".equals(model.getResult())) {
			qt_pk_img_result.setImageResource(getDrawableId("qt_icon_pk_fail"));
			qt_pk_txt_result.setText(getStringId("qt_string_pk_result_fail"));
		} else {
			qt_pk_img_result.setImageResource(getDrawableId("qt_icon_pk_win"));
			qt_pk_txt_result.setText(getStringId("qt_string_pk_result_win"));
		}
		qt_pk_txt_pktext.setText(Html.fromHtml(model.getPktext() + ""));
	}
}
