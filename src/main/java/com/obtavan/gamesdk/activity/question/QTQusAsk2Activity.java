/*
 * Writes a follow-up to an existing question, optionally adding an image and offering points from
 * the user's balance. Intent extras pre-fill the description and any existing image, and they set
 * whether points were already offered. initPoint reads the reward tiers from the SDK config.
 * onPrepareData loads the user's balance into mUserDataModel, which updatePoint and the send path
 * both read. Sending clears the editor and may first ask for confirmation. doSend then encrypts
 * and posts the form. Success closes the screen, while a cancel or a failure puts the saved text
 * back through ASK_FAILE.
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.SdkConfigModel;
import com.obtavan.gamesdk.model.UserDataModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

/**
 * 追问
 */
public class QTQusAsk2Activity extends BaseActivity {

	public static final int UPDATE_UI_TXT = 1003;
	public static final int ASK_SUCCESS = 1004;
	public static final int ASK_FAILE = 1005;

	EditText qt_edit_q_ask_content;	
	private TextView qt_edit_q_ask_txt_num;	
	private ImageView qt_img_q_ask_img;
	
	private LinearLayout qt_plate_q_ask_point;
	private Button qt_btn_q_ask_point;

	private String picUrl = "";
	/**
	 * The image URL the question already had; it hides the picker and decides whether pic1 is
	 * sent.
	 */
	String oldUrl = "";//原有的图片地址

	private String qid = "";
	private String title = "";
	private String desc = "";
	/**
	 * Points already offered on the question, read from the "point" extra; any non-zero value
	 * hides the point selector.
	 */
	private int oldPoint = 0;
	
	UserDataModel mUserDataModel;
	/**
	 * Points offered with this follow-up: 0 for none, a tier value from points, or -1 meaning the
	 * user's whole balance.
	 */
	int point = 0;

	private SdkConfigModel mSdkConfigModel;
	/**
	 * Reward tiers in config order; null when none are configured, in which case updatePoint skips
	 * the stepping.
	 */
	private int[] points;
	private int point_qtask = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case PICK_IMG_SUCCESS:
			uploadPic((String) msg.obj);
			break;
		case UPLOAD_IMG_SUCCESS:
			picUrl = (String) msg.obj;
			ImageLoader.getInstance().displayImage(picUrl, qt_img_q_ask_img,picHeightOptions);
			break;
		case UPDATE_UI_TXT:
			int length = qt_edit_q_ask_content.getText().toString().length();
			// e.g. 12 characters shows "12>20".
			qt_edit_q_ask_txt_num.setText(length + ">20");
			break;
		case ASK_SUCCESS:
			doBack();
			break;
		// Puts back the text that the send click cleared, after a cancelled confirmation or a
		// failed request.
		case ASK_FAILE:
			if (qt_edit_q_ask_content != null) {
				qt_edit_q_ask_content.setText(body);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Holds the submitted text between the send click and the dialog or failure callbacks, because
	 * the editor is emptied before sending.
	 */
	String body = "";
	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarFunc(getResources().getString(getStringId("qt_string_ask_send2")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				body = qt_edit_q_ask_content.getText().toString();
				if (StringUtils.isNull(body)) {
					ToastUtil.showToast(mContext,getStringId("qt_string_ask_content_empty"));
					return;
				}

				qt_edit_q_ask_content.setText("");
				hideKeyboard(qt_edit_q_ask_content);
				// With no points offered the follow-up is sent at once; otherwise a dialog shows
				// the balance and the amount before sending.
				if (point == 0) {
					doSend(body);
				} else {
					final String title = getString(getStringId("qt_string_info"));
					String tip = getString(getStringId("qt_string_ask2_tip"));
					String content = String.format(tip, mUserDataModel.getPoint1(), point + "");
					// -1 stands for "all", so the dialog shows the balance itself, floored at 0;
					// e.g. a balance of "-3" shows 0.
					if (point < 0) {
						int pointTmp = StringUtils.str2Int(mUserDataModel.getPoint1(), 0);
						if (pointTmp < 0) {
							pointTmp = 0;
						}
						content = String.format(tip, mUserDataModel.getPoint1(), pointTmp + "");
					}
					showAlertDialog(title, content, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doSend(body);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendMessage(ASK_FAILE);
						}
					});
				}
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		
		initPoint();

		Intent intent = getIntent();
		if (intent != null) {
			qid = intent.getStringExtra("qid");
			title = intent.getStringExtra("title");
			// Both fields start from the same extra, so a carried-over image is displayed but,
			// being equal to oldUrl, is not sent again.
			picUrl = oldUrl = intent.getStringExtra("picUrl");
			desc = intent.getStringExtra("desc");
			oldPoint = StringUtils.str2Int(intent.getStringExtra("point"), 0);
			if (oldPoint != 0) {
				point = 0;
			} else {
				point = oldPoint;
			}
		}

		qt_edit_q_ask_content = (EditText)rootView.findViewById(getId("qt_edit_q_ask_content"));
		qt_edit_q_ask_txt_num = (TextView)rootView.findViewById(getId("qt_edit_q_ask_txt_num"));

		qt_img_q_ask_img = (ImageView)rootView.findViewById(getId("qt_img_q_ask_img"));

		qt_plate_q_ask_point = (LinearLayout)rootView.findViewById(getId("qt_plate_q_ask_point"));
		qt_btn_q_ask_point = (Button)rootView.findViewById(getId("qt_btn_q_ask_point"));
		// A question that already carries points can't get more from here; otherwise each tap of
		// the button steps to the next tier.
		if (oldPoint != 0) {
			qt_plate_q_ask_point.setVisibility(View.INVISIBLE);
		} else {
			qt_btn_q_ask_point.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updatePoint();
				}
			});
			// Sets the initial button state; it does nothing while mUserDataModel is still null.
			updatePoint();
		}
		
		// An existing image can't be replaced: the view is hidden and clicks only show a toast.
		if (!StringUtils.isNull(oldUrl)) {
			qt_img_q_ask_img.setVisibility(View.INVISIBLE);
		}
		
		qt_img_q_ask_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isNull(oldUrl)) {
					popPickPic(FLAG_CHOOSE_IMG, FLAG_CHOOSE_PHONE);
				} else {
					String picHad = getString(getStringId("qt_string_pic_had"));
					ToastUtil.showToast(mContext, picHad);
				}
			}
		});

		// The pre-fill happens before the TextWatcher is attached, so the counter is refreshed by
		// an explicit message.
		if (!StringUtils.isNull(desc)) {
			qt_edit_q_ask_content.setText(desc);
			sendMessage(UPDATE_UI_TXT);
		}

		if (!StringUtils.isNull(title)) {
			setTopbarTitle(title);
		}
		// Reuses the upload-success path to store and preview the existing image.
		if (!StringUtils.isNull(picUrl)) {
			sendMessage(UPLOAD_IMG_SUCCESS, picUrl);
		}

		qt_edit_q_ask_content.addTextChangedListener(new TextWatcher() {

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
	}

	//初始化积分数据
	private void initPoint() {
		// Reads the "points" object from the conf0 JSON. "qtreward" is treated as a bracketed
		// list: "[5,10,,20]" is stripped and split, blank pieces are skipped, and two passes
		// (count, then fill) give {5,10,20}.
		mSdkConfigModel = ObtaVan.getSdkConfig(this);
		String tasksJson = 	mSdkConfigModel.getConf0();
		String pointJson = JsonUtils.getValue(tasksJson, "points");
		if (!StringUtils.isNull(pointJson)) {
			point_qtask = StringUtils.str2Int(JsonUtils.getValue(pointJson, "qtask"), 0);
			
			String qt_json = JsonUtils.getValue(pointJson, "qtreward");
			qt_json = qt_json.replace("[", "").replace("]", "");
			String[] qt_json_array = qt_json.split(",");
			if (qt_json_array != null && qt_json_array.length > 0) {
				int count = 0;
				for (String qt_point : qt_json_array) {
					if (!StringUtils.isNull(qt_point)) {
						count += 1;
					}
				}
				if (count > 0) {
					points = new int[count];
					int i = 0;
					for (String qt_point : qt_json_array) {
						if (!StringUtils.isNull(qt_point)) {
							points[i] = StringUtils.str2Int(qt_point, 0);
							i++;
						}
					}
				}
			}
		}
	}

	/**
	 * 查询数据
	 */
	@Override
	public void onPrepareData() {
		// Fetches the user's data. The "data" field is decrypted and bound into UserDataModel,
		// then REFRESH is posted. Decrypt or parse errors are ignored, leaving the model
		// unchanged, and the progress indicator is removed either way.
		doAsync(new Request(this, RequestConstant.getUserDataUrl(), "post", "") {
			@Override
			protected void onSuccess(Map resultMap) {
				String data = ((String) resultMap.get("data"));
				if (!StringUtils.isNull(data)) {
					try {
						String decrypt_data = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
						mUserDataModel = (UserDataModel) JsonUtils.bindData(decrypt_data, UserDataModel.class);
						sendMessage(REFRESH);
					} catch (Exception e) {}
				}
				sendMessage(REMOVE_PROGRESS);
			}
		});
	}
	
	/**
	 * Picks the first tier above the current point; if there is none, -1 ("all"). A value above
	 * the balance also becomes -1. With tiers {5,10,20} and a balance of 12: 0→5, 5→10, 10→20,
	 * which is capped to -1 and shown as "all"; then -1→5 starts the cycle again. A balance of "0"
	 * only shows a toast.
	 */
	protected void updatePoint() {
		if (mUserDataModel != null) {
			if ("0".equals(mUserDataModel.getPoint1())) {
				ToastUtil.showToast(mContext,  getString(getStringId("qt_string_point_empty")));
			} else {
				if (points != null && points.length > 0) {
					int pointTmp = -1;
					for (int point_tmp : points) {
						if (point < point_tmp) {
							pointTmp = point_tmp; 
							break;
						}
					}
					point = pointTmp;
				}
				int pointFinal = StringUtils.str2Int(mUserDataModel.getPoint1(),0);
				if (point > pointFinal) {
					point = -1;
				}
				
				// Icon 0 means nothing is offered; icon 1 shows either the amount or "all".
				if (point == 0) {
					qt_btn_q_ask_point.setBackgroundResource(getDrawableId("qt_icon_point_0"));
					qt_btn_q_ask_point.setText("");
				} else {
					qt_btn_q_ask_point.setBackgroundResource(getDrawableId("qt_icon_point_1"));
					if (point == -1) {
						qt_btn_q_ask_point.setText("all");
					} else {
						qt_btn_q_ask_point.setText(point + "");
					}
				}
			}
		}
	}

	/**
	 * 添加追問提問
	 * 
	 */
	final void doSend(String body) {
		sendMessage(SHOW_PROGRESS);

		StringBuilder sb = new StringBuilder();
		sb.append("qid").append("=").append(qid)
		.append("&");

		sb.append("desc").append("=").append(EncoderUtil.encode(body));
		// pic1 is added only for a newly uploaded image that differs from oldUrl.
		if(!StringUtils.isNull(picUrl) && !picUrl.equals(oldUrl)){
			sb.append("&").append("pic1").append("=").append(EncoderUtil.encode(picUrl));
		}
		
		String point_temp = point + "";
		// Turns -1 into the actual balance, e.g. a balance of "30" sends point=30.
		if (point == -1) {
			point_temp = StringUtils.str2Int(mUserDataModel.getPoint1(),0) + "";
		}
		sb.append("&").append("point").append("=").append(point_temp);

		String params = sb.toString();
		String encrypt_params = "";
		try {
			// If encryption throws, the request is still posted carrying the empty string.
			encrypt_params = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getQTDescUrl(), encrypt_params) {
			@Override
			protected void onSuccess(Map resultMap) {
				sendMessage(REMOVE_PROGRESS);

				if (resultMap != null && resultMap.get("msg") != null) {
					ToastUtil.showToast(QTQusAsk2Activity.this, ""+ resultMap.get("msg"));
				} else {
					ToastUtil.showToast(QTQusAsk2Activity.this,ResourceUtil.getStringId(QTQusAsk2Activity.this, "qt_string_request_success"));
				}

				sendMessage(ASK_SUCCESS);
			}

			@Override
			protected void onFailure(Map resultMap) {
				sendMessage(REMOVE_PROGRESS);
				// Puts the text back into the editor and keeps the screen open for another
				// attempt.
				sendMessage(ASK_FAILE);

				if (resultMap != null && resultMap.get("msg") != null) {
					ToastUtil.showToast(QTQusAsk2Activity.this, ""+ resultMap.get("msg"));
				} else {
					ToastUtil.showToast(QTQusAsk2Activity.this,ResourceUtil.getStringId(QTQusAsk2Activity.this, "qt_string_request_failure"));
				}
			}
		});
	}
}
