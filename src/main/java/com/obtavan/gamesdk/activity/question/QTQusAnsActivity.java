/*
 * Composes and submits an answer to a question whose qid and title arrive as Intent extras. Typing
 * and picking an image both go through the base handler: each edit posts UPDATE_UI_TXT to refresh
 * the character counter, and a picked image is uploaded, then its remote URL is stored in picUrl
 * and previewed. The topbar send button calls doSend. doSend builds a form string, 3DES-encrypts
 * it and posts it asynchronously. On success the screen closes through ANS_SUCCESS; on failure it
 * stays open with the text kept.
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

/**
 * 回答
 */
public class QTQusAnsActivity extends BaseActivity {

	public static final int UPDATE_UI_TXT = 1003;
	public static final int ANS_SUCCESS = 1004;

	private EditText qt_edit_q_ans_content;//回答内容
	private TextView qt_edit_q_ans_txt_num;//字数范围提示
	private ImageView qt_img_q_ans_img;//截图

	/**
	 * Stays empty until an upload finishes; doSend then sends it as pic1, or sends an empty pic1
	 * while it is still empty.
	 */
	private String picUrl = "";//截图

	private String qid = "";
	private String title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before calling super.onCreate so the flag is already in place while the base
		// onCreate runs.
		isFullActivity = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			// The image flow takes two hops through the handler: a picked local path goes to
			// uploadPic, and the upload result comes back as UPLOAD_IMG_SUCCESS carrying the
			// remote URL.
			case PICK_IMG_SUCCESS:
				uploadPic((String) msg.obj);
				break;
			case UPLOAD_IMG_SUCCESS:
				picUrl = (String) msg.obj;
				ImageLoader.getInstance().displayImage(picUrl, qt_img_q_ans_img,picHeightOptions);
				break;
			case UPDATE_UI_TXT:
				// Recounts the whole text on every edit; e.g. 42 characters shows "42/300".
				int length = qt_edit_q_ans_content.getText().toString()
						.length();
				qt_edit_q_ans_txt_num.setText(length + "/" + "300");
				break;
			// Posted only from doSend's onSuccess, so the screen closes only after the server
			// confirms the answer.
			case ANS_SUCCESS:
				doBack();
				break;
			default:
				break;
		}

	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarFunc(getResources().getString(getStringId("qt_string_send_ans")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSend();
			}
		});
	}

	@Override
	protected void init() {
		super.init();

		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null for an absent extra; qid is appended unchanged into the
			// request.
			qid = intent.getStringExtra("qid");
			title = intent.getStringExtra("title");
		}

		if (!StringUtils.isNull(title)) {
			setTopbarTitle(title);
		}

		qt_edit_q_ans_content = (EditText)rootView.findViewById(getId("qt_edit_q_ans_content"));
		qt_edit_q_ans_txt_num = (TextView)rootView.findViewById(getId("qt_edit_q_ans_txt_num"));
		qt_img_q_ans_img = (ImageView)rootView.findViewById(getId("qt_img_q_ans_img"));

		// Only afterTextChanged is used; it goes through the handler, so the counter is updated in
		// onHandleMessage.
		qt_edit_q_ans_content.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				sendMessage(UPDATE_UI_TXT);
			}
		});
		qt_img_q_ans_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popPickPic(FLAG_CHOOSE_IMG, FLAG_CHOOSE_PHONE);
			}
		});
	}


	/**
	 * 添加回答
	 *
	 */
	final void doSend() {
		String content = qt_edit_q_ans_content.getText().toString();
		// Rejects an empty answer before any progress indicator or request starts.
		if (StringUtils.isNull(content)) {
			ToastUtil
					.showToast(this, getStringId("qt_string_ask_content_empty"));
			return;
		}

		hideKeyboard(qt_edit_q_ans_content);

		sendMessage(SHOW_PROGRESS);


		// Builds e.g. "qid=12&body=<encoded text>&pic1=" when no image was uploaded; the pic1 key
		// is always present.
		StringBuilder sb = new StringBuilder();
		sb.append("qid").append("=").append(qid)
				.append("&");
		sb.append("body").append("=").append(EncoderUtil.encode(content)).append("&");
		if(!StringUtils.isNull(picUrl)){
			sb.append("pic1").append("=").append(EncoderUtil.encode(picUrl));
		}else{
			sb.append("pic1").append("=");
		}

		String params = sb.toString();
		String encrypt_params = "";
		try {
			// The whole parameter string is encrypted with Config.RANDOM_KEY; if this throws, the
			// request still goes out carrying the empty string.
			encrypt_params = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getAnsAddUrl(), encrypt_params) {
			@Override
			protected void onSuccess(Map resultMap) {
				// Both callbacks clear the progress indicator first, and a server "msg" takes
				// priority over the generic resource text.
				sendMessage(REMOVE_PROGRESS);

				if (resultMap != null && resultMap.get("msg") != null) {
					ToastUtil.showToast(QTQusAnsActivity.this, ""+ resultMap.get("msg"));
				} else {
					ToastUtil.showToast(QTQusAnsActivity.this,ResourceUtil.getStringId(QTQusAnsActivity.this, "qt_string_request_success"));
				}

				sendMessage(ANS_SUCCESS);
			}

			@Override
			protected void onFailure(Map resultMap) {
				sendMessage(REMOVE_PROGRESS);

				if (resultMap != null && resultMap.get("msg") != null) {
					ToastUtil.showToast(QTQusAnsActivity.this, ""+ resultMap.get("msg"));
				} else {
					ToastUtil.showToast(QTQusAnsActivity.this,ResourceUtil.getStringId(QTQusAnsActivity.this, "qt_string_request_failure"));
				}
			}
		});
	}
}
