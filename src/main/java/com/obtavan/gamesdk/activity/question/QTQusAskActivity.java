/*
 * Runs the question-posting screen: the user types a question, picks one of the cached categories,
 * can attach a picked image and can cycle a reward value before sending. UI changes are not made
 * directly from listeners or network callbacks; they post codes through sendMessage and are
 * applied in onHandleMessage. init calls initPoint before any reward is chosen. onPrepareData
 * loads the user's data, and both the reward button and the send action do nothing until that data
 * has arrived. Sending shows a confirmation dialog, then doSend builds a form string, encrypts it
 * with DESUtil and posts it.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.QCategoriesModel;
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
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 提问
 * 
 */
public class QTQusAskActivity extends BaseActivity {
	EditText qt_edit_q_ask_content;
	private TextView qt_edit_q_ask_txt_num;

	private ImageView qt_img_q_ask_img;
	private Button qt_btn_q_ask_point;
	private LinearLayout qt_ask_categories_plate;

	/**
	 * An empty string means no image; it is filled by UPLOAD_IMG_SUCCESS and sent as pic1.
	 */
	private String picUrl = "";
	/** 提问分类数据 */
	ArrayList mQCategoriesModels = new ArrayList(1);
	/** 保存提问分类VIEW的ArrayList */
	ArrayList mQCategoriesViews = new ArrayList(1);

	/** 当前选中的问题分类 */
	String currentCat = "";
	private String title = "";
	/** 发起问题设置的悬赏分数 */
	int point = 0;
	/** 用户数据Model */
	UserDataModel mUserDataModel;
	/** 游戏独立配置信息 */
	private SdkConfigModel mSdkConfigModel;
	/** 允许悬赏的分数 */
	private int[] points;

	/** 基础提问分数 */
	int point_qtask = 0;
	/**
	 * Holds the text captured when send is pressed, because the editor is cleared before the
	 * dialog appears; it is restored on cancel or on failure.
	 */
	String body = "";

	/**
	 * Handler codes that share onHandleMessage with the base-class codes such as PICK_IMG_SUCCESS
	 * and REFRESH.
	 */
	public static final int UPDATE_UI_CAT = 1002; // 更新分类
	public static final int UPDATE_UI_TXT = 1003; // 更新字数
	public static final int ASK_SUCCESS = 1004; // 更新问题成功消息
	public static final int ASK_FAILE = 1005; // 更新问题失败消息

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case UPDATE_UI_TXT:
			int len = qt_edit_q_ask_content.getText().toString().length();
			// Only shows the length followed by "<50"; nothing here limits the input to 50
			// characters.
			qt_edit_q_ask_txt_num.setText(len + "<50");
			break;
		case UPDATE_UI_CAT:
			updateUICat();
			break;
		case PICK_IMG_SUCCESS:
			// The picked image path arrives in msg.obj and is handed to uploadPic; the resulting
			// URL comes back in msg.obj under UPLOAD_IMG_SUCCESS.
			uploadPic((String) msg.obj);
			break;
		case UPLOAD_IMG_SUCCESS:
			picUrl = (String) msg.obj;
			ImageLoader.getInstance().displayImage(picUrl, qt_img_q_ask_img, picHeightOptions);
			break;
		case ASK_SUCCESS:
			doBack();
			break;
		case ASK_FAILE:
			if (qt_edit_q_ask_content != null) {
				qt_edit_q_ask_content.setText(body);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class creates
		// the screen.
		isFullActivity = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(title);
		setTopbarFunc(getResources().getString(getStringId("qt_string_ask_send")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captured into the field rather than a local, so the dialog callbacks and
				// ASK_FAILE can reuse it after the editor is cleared.
				body = qt_edit_q_ask_content.getText().toString();
				if (StringUtils.isNull(body)) {
					ToastUtil.showToast(mContext, getStringId("qt_string_ask_content_empty"));
					return;
				}
				// 用户积分未取到时不能提问
				if (null == mUserDataModel) {
					ToastUtil.showToast(mContext, getStringId("qt_string_request_failure"));
					return;
				}
				qt_edit_q_ask_content.setText("");
				hideKeyboard(qt_edit_q_ask_content);

				String info = getString(getStringId("qt_string_info"));
				String tip = getString(getStringId("qt_string_ask_tip"));
				// The tip gets the balance, the size of the base cost and the reward. For "all"
				// (-1) the reward shown is the balance plus point_qtask, clamped at 0. For
				// example, a balance of 30 and point_qtask of -5 show 25, and a balance of 3 shows
				// 0.
				String content = String.format(tip, mUserDataModel.getPoint1(), Math.abs(point_qtask) + "", point + "");
				if (point < 0) {
					int r = StringUtils.str2Int(mUserDataModel.getPoint1(), 0) + point_qtask;
					r = r < 0 ? 0 : r;
					content = String.format(tip, mUserDataModel.getPoint1(), Math.abs(point_qtask) + "", r + "");
				}

				showAlertDialog(info, content, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSend(body);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling goes through ASK_FAILE so the cleared text is put back.
						sendMessage(ASK_FAILE);
					}
				});
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		initPoint();
		Intent intent = getIntent();
		if (null != intent) {
			// A "catid" extra preselects a category; if there is none, the first shown category
			// becomes the default further down.
			currentCat = intent.getStringExtra("catid");
		}
		if (null == currentCat) {
			currentCat = "";
		}
		title = getString(getStringId("qt_string_ask"));

		qt_edit_q_ask_content = (EditText) rootView.findViewById(getId("qt_edit_q_ask_content"));
		qt_edit_q_ask_txt_num = (TextView) rootView.findViewById(getId("qt_edit_q_ask_txt_num"));
		qt_img_q_ask_img = (ImageView) rootView.findViewById(getId("qt_img_q_ask_img"));
		qt_btn_q_ask_point = (Button) rootView.findViewById(getId("qt_btn_q_ask_point"));
		qt_ask_categories_plate = (LinearLayout) rootView.findViewById(getId("qt_ask_categories_plate"));

		qt_edit_q_ask_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refreshes the character counter through the handler.
				sendMessage(QTQusAskActivity.UPDATE_UI_TXT);
			}
		});

		qt_btn_q_ask_point.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePoint();
			}
		});
		qt_img_q_ask_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popPickPic(FLAG_CHOOSE_IMG, FLAG_CHOOSE_PHONE);
			}
		});

		// 提问分类 - 默认
		mQCategoriesModels = (ArrayList) JsonUtils.bindDataList(SPUtil.getSP(this, "KEY_QUESTION_C_JSON", ""), QCategoriesModel.class);
		// Categories come from JSON cached in shared preferences under KEY_QUESTION_C_JSON. If
		// that is empty, no rows are built and currentCat stays as the intent left it.
		if (null != mQCategoriesModels && mQCategoriesModels.size() > 0) {

			QCategoriesModel catModle;
			final int size = mQCategoriesModels.size();
			qt_ask_categories_plate.removeAllViews();
			if (null == mQCategoriesViews) {
				mQCategoriesViews = new ArrayList(1);
			}
			mQCategoriesViews.clear();

			for (int i = 0; i < size; i++) {
				// Only categories whose user value is "1" are offered.
				if (!"1".equals(((QCategoriesModel) mQCategoriesModels.get(i)).getUser()))
					continue;
				View v = mLayoutInflater.inflate(getLayoutId("qt_list_item_normal"), null, false);
				ImageView qt_img_item_icon = (ImageView) v.findViewById(getId("qt_img_item_icon"));
				TextView qt_txt_item_title = (TextView) v.findViewById(getId("qt_txt_item_title"));
				TextView qt_txt_item_subtitle = (TextView) v.findViewById(getId("qt_txt_item_subtitle"));
				catModle = (QCategoriesModel) mQCategoriesModels.get(i);
				final String cId = catModle.getId();
				v.setTag(cId);
				if (StringUtils.isNull(currentCat)) {
					currentCat = cId;
				}
				qt_img_item_icon.setImageResource(getDrawableId("qt_icon_qc_" + cId));
				qt_txt_item_title.setText(catModle.getName());
				qt_txt_item_subtitle.setText(catModle.getDesc());
				qt_ask_categories_plate.addView(v);
				mQCategoriesViews.add(v);

				// Adds a one-pixel grey divider after each row.
				FrameLayout frame = new FrameLayout(this);
				LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				frame.setBackgroundColor(getResources().getColor(getColorId("qt_color_bg_grey")));
				qt_ask_categories_plate.addView(frame, fl);

				// 点击事件
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row's tag holds its category id, which was set when the row was
						// built.
						final String catId = (String) v.getTag();
						if (!StringUtils.isNull(catId)) {
							currentCat = catId;
							sendMessage(UPDATE_UI_CAT);
						}
					}
				});
			}
			updateUICat();
		}

	}

	/**
	 * Reads the "points" object from conf0: "qtask" is the base cost, and "qtreward" is a
	 * bracketed list that is stripped and split. A first pass counts the non-empty entries and a
	 * second fills the array, so there are no gaps; for example, "[10,,20]" yields {10, 20}.
	 * updatePoint expects the list in ascending order.
	 */
	private void initPoint() {
		mSdkConfigModel = ObtaVan.getSdkConfig(this);
		String p0 = JsonUtils.getValue(mSdkConfigModel.getConf0(), "points");
		if (!StringUtils.isNull(p0)) {
			point_qtask = StringUtils.str2Int(JsonUtils.getValue(p0, "qtask"), 0);
			String tmp = JsonUtils.getValue(p0, "qtreward");
			tmp = tmp.replace("[", "").replace("]", "");
			String[] sPoint = tmp.split(",");
			if (null != sPoint && sPoint.length > 0) {
				int len = sPoint.length;
				int size = 0;
				for (int i = 0; i < len; i++) {
					if (!StringUtils.isNull(sPoint[i])) {
						size++;
					}
				}
				if (size > 0) {
					points = new int[size];
					int ind = 0;
					for (int i = 0; i < len; i++) {
						if (!StringUtils.isNull(sPoint[i])) {
							points[ind] = StringUtils.str2Int(sPoint[i], 0);
							ind++;
						}
					}
				}
			}
		}
	}

	@Override
	public void onPrepareData() {
		// Fetches the user data, decrypts the "data" field and binds it to mUserDataModel. If
		// decryption or binding throws, onFailure(null) runs. REMOVE_PROGRESS is sent in every
		// case.
		doAsync(new BaseActivity.Request(this, RequestConstant.getUserDataUrl(), "post", "") {

			@SuppressWarnings("rawtypes")
			@Override
			protected void onSuccess(Map meta) {
				String data = (String) meta.get("data");
				if (!StringUtils.isNull(data)) {
					try {
						String response = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
						mUserDataModel = (UserDataModel) JsonUtils.bindData(response, UserDataModel.class);
						sendMessage(REFRESH);
					} catch (Exception e) {
						onFailure(null);
					}
				}
				sendMessage(REMOVE_PROGRESS);
			}
		});
	}

	/**
	 * Each press moves to the next reward above the current one. If there is none, or the reward
	 * is above the balance, the value becomes -1 ("all"), and the next press starts again from the
	 * lowest reward. For example, with {10, 20, 50} and a balance of 30, presses give 10, 20, all,
	 * then 10 again.
	 */
	protected void updatePoint() {
		if (null != mUserDataModel) {
			String p = mUserDataModel.getPoint1();
			// Only the exact string "0" blocks the change; other values go on to str2Int.
			if ("0".equals(p)) {
				ToastUtil.showToast(mContext, getString(getStringId("qt_string_point_empty")));
				return;
			}
			if (null != points && points.length > 0) {
				int len = points.length;
				// 取下一个更高的悬赏分数，没有则为 -1（全部）
				int next = -1;
				for (int i = 0; i < len; i++) {
					if (point < points[i]) {
						next = points[i];
						break;
					}
				}
				point = next;
			}
			// Any reward above the parsed balance becomes "all". With no configured rewards, the
			// value 0 stays 0 unless the balance parses below zero.
			point = (point > StringUtils.str2Int(mUserDataModel.getPoint1(), 0)) ? -1 : point;
			if (point == 0) {
				qt_btn_q_ask_point.setBackgroundResource(getDrawableId("qt_icon_point_0"));
				qt_btn_q_ask_point.setText("");
			} else {
				qt_btn_q_ask_point.setBackgroundResource(getDrawableId("qt_icon_point_1"));
				if (point == -1) {
					qt_btn_q_ask_point.setText("all");
				} else {
					qt_btn_q_ask_point.setText("" + point);
				}
			}
		}
	}

	/**
	 * Shows a selected or unselected mark on every category row, comparing each row's tag with
	 * currentCat. init keeps currentCat non-null.
	 */
	protected void updateUICat() {
		if (null != mQCategoriesViews && mQCategoriesViews.size() > 0) {
			int len = mQCategoriesViews.size();
			View v = null;
			for (int i = 0; i < len; i++) {
				v = (View) mQCategoriesViews.get(i);
				ImageView iv = (ImageView) v.findViewById(getId("qt_img_item_func"));
				iv.setVisibility(View.VISIBLE);
				String id = (String) v.getTag();
				if (currentCat.equals(id)) {
					iv.setImageResource(getDrawableId("qt_icon_selected"));
				} else {
					iv.setImageResource(getDrawableId("qt_icon_unselected"));
				}
				v.invalidate();
			}
		}
	}

	/**
	 * Builds catid, an encoded body and pic1 (left empty when there is no image) plus point,
	 * encrypts the result and posts it. SHOW_PROGRESS is sent first, and both callbacks send
	 * REMOVE_PROGRESS.
	 */
	final void doSend(String text) {
		sendMessage(SHOW_PROGRESS);
		String content = "catid=" + currentCat + "&body=" + EncoderUtil.encode(text);
		if (!StringUtils.isNull(picUrl)) {
			content += "&pic1=" + EncoderUtil.encode(picUrl);
		} else {
			content += "&pic1=";
		}
		String p = point + "";
		// "All" is sent as the balance plus point_qtask, with no zero clamp here; for example, 30
		// and -5 give 25.
		if (-1 == point) {
			p = StringUtils.str2Int(mUserDataModel.getPoint1(), 0) + point_qtask + "";
		}
		content += "&point=" + p;

		String postData = "";
		try {
			// If encryption throws, postData stays empty and the request is still sent.
			postData = DESUtil.des3encrypt(content, Config.RANDOM_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getQTAskUrl(), postData) {
			@Override
			protected void onSuccess(Map meta) {

				sendMessage(REMOVE_PROGRESS);
				// The server's "msg" is preferred for the toast, and the local success string is
				// used otherwise.
				if (null != meta && meta.get("msg") != null) {
					ToastUtil.showToast(QTQusAskActivity.this, meta.get("msg") + "");
				} else {
					ToastUtil.showToast(QTQusAskActivity.this, ResourceUtil.getStringId(QTQusAskActivity.this, "qt_string_request_success"));
				}

				// Success closes the screen via doBack in the handler.
				sendMessage(ASK_SUCCESS);
			}

			@Override
			protected void onFailure(Map meta) {
				sendMessage(REMOVE_PROGRESS);
				// Failure puts the captured text back into the editor.
				sendMessage(ASK_FAILE);
				if (null != meta && meta.get("msg") != null) {
					ToastUtil.showToast(QTQusAskActivity.this, meta.get("msg") + "");
				} else {
					ToastUtil.showToast(QTQusAskActivity.this, ResourceUtil.getStringId(QTQusAskActivity.this, "qt_string_request_failure"));
				}
			}
		});
	}
}
