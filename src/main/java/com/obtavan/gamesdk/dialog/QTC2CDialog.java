/*
 * Shows a dialog that asks the user to join C2C, or joins at once without asking, and handles the
 * server's reply. The layout is chosen in onAttachedToWindow: if the stored istui flag is "1" and
 * RequestConstant has no C2C user URL, doJoin runs immediately. Otherwise showTxt inflates a text
 * prompt whose confirm button calls doJoin. doJoin shows progress and calls ObtaVan.qt_joinC2C.
 * Its callback decrypts the reply and stores ucode and istui in SharedPreferences. It then either
 * opens the returned URL in QTShowWebActivity or shows a toast and broadcasts BROADCAST_UPDATE_UI.
 */
package com.obtavan.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTShowWebActivity;
import com.obtavan.gamesdk.base.BaseDialog;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

/**
 * C2C接口请求弹框
 */

public class QTC2CDialog extends BaseDialog {
	private static final String TAG = "QTC2CDialog ";
	/**
	 * Shared by all instances: show() opens a dialog only while this is false and then sets it,
	 * and onHandleMessage ignores messages while it is false.
	 */
	public static boolean hasShowDialog = false;

	private TextView qt_dialog_title;
	private TextView qt_dialog_msg;
	private TextView qt_date_picker_action1;
	private TextView qt_date_picker_action2;
	Activity act;
	/**
	 * Istui value read from preferences when the window attaches; the callback decides on opening
	 * the web page with this earlier value, not the one just returned.
	 */
	String c2cIsTui = "";
	public static final int MESSAGE_DISMISS = 1000;
	private final long TIME_DISMISS = 3000;
	/**
	 * When true, a successful join always opens the returned URL, whatever the stored istui value.
	 */
	public boolean needShowUrl = false;

	@Override
	protected void onHandleMessage(Message msg) {
		if (hasShowDialog == false) {
			return;
		}
		switch (msg.what) {
		case MESSAGE_DISMISS:
			this.dismiss();
			break;
		}
	}

	public QTC2CDialog(Activity activity, int theme) {
		this(activity, theme, false);
	}

	public QTC2CDialog(Activity activity, int theme, boolean needShowUrl) {
		super(activity, theme);
		act = activity;
		setOwnerActivity(activity);
		this.needShowUrl = needShowUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void showTxt() {
		// Replaces the empty layout set in onAttachedToWindow; the findViewById calls below rely
		// on this layout holding those ids.
		setContentView(getLayoutId("qt_dialog_normal"));

		qt_dialog_title = (TextView) findViewById(getId("qt_dialog_title"));
		qt_dialog_msg = (TextView) findViewById(getId("qt_dialog_msg"));
		qt_date_picker_action1 = (TextView) findViewById(getId("qt_date_picker_action1"));
		qt_date_picker_action2 = (TextView) findViewById(getId("qt_date_picker_action2"));

		qt_dialog_title.setText(getStringId("qt_string_c2c_title"));
		String qt_string_c2c_content = act
				.getString(getStringId("qt_string_c2c_content"));
		qt_dialog_msg.setText(qt_string_c2c_content);

		// The first button only closes the dialog; the second starts the join request.
		qt_date_picker_action1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		qt_date_picker_action2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doJoin();
			}
		});
	}

	/**
	 * A call while the static flag is already true, whether set by this or another instance,
	 * dismisses this dialog instead of showing it.
	 */
	public void show() {
		LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog);
		if (hasShowDialog == false) {
			hasShowDialog = true;
			super.show();
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// An empty RelativeLayout is set first so the window has content before the branch below
		// picks the real one.
		RelativeLayout layout = new RelativeLayout(act);
		initWH(act);
		this.setContentView(layout);
		c2cIsTui = SPUtil.getSP(act, Config.KEY_C2C_ISTUI, "0");
		String c2CUserUrl = RequestConstant.getC2CUserUrl();
		// With istui stored as "1" and an empty C2C user URL the prompt is skipped and the request
		// starts at once; with istui "0", the default when nothing is stored, the prompt is shown.
		if ("1".equals(c2cIsTui) && StringUtils.isNull(c2CUserUrl)) {
			doJoin();
		} else {
			showTxt();
		}
	}

	@Override
	protected void initWH(Context context) {
		// Layout size is initialised on demand when both stored dimensions are still 200.
		if (ObtaVan.layoutW == 200 && ObtaVan.layoutH == 200) {
			ObtaVan.initLayoutWH(context);
		}
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Width follows ObtaVan.layoutW, height wraps the content, and the window is centred.
		p.width = ObtaVan.layoutW;// 定义宽度
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;// 定义高度
		LogDebugger.info("initWH", "w " + ObtaVan.layoutW + "h "
				+ ObtaVan.layoutH);
		p.gravity = Gravity.CENTER;// 设置position位置
		dialogWindow.setAttributes(p);
	}

	/**
	 * 点击了加入c2c的回调
	 */
	public void doJoin() {
		// processingFlag, inherited from BaseDialog, blocks any further request once one has
		// started from this dialog, for example from repeated taps on the join button.
		if (processingFlag == true) {
			return;
		}
		processingFlag = true;
		QT_RequestCallback mRequestCallback = new QT_RequestCallback() {

			@Override
			public void callback(Map<String, String> pResponse) {
				// Progress is removed before any branch so it is cleared on failure as well as
				// success.
				sendMessage(REMOVE_PROGRESS);
				// Any reply without code "0" is a failure; the server's msg is shown if present,
				// otherwise the generic error string.
				if (pResponse == null
						|| StringUtils.isNull(pResponse.get("code"))
						|| !"0".equals(pResponse.get("code"))) {
					if (act != null) {
						if (pResponse != null
								&& !StringUtils.isNull(pResponse.get("msg"))) {
							ToastUtil.showToast(act, "" + pResponse.get("msg"));
						} else {
							ToastUtil
									.showToast(
											act,
											""
													+ act.getString(getStringId("qt_string_request_error")));
						}
					}
				} else {
					String data = pResponse.get("data");
					String userStr = "";
					try {
						// A decryption failure is caught and leaves userStr empty, which falls
						// through to the error toast below.
						userStr = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!StringUtils.isNull(userStr)) {
						String qt_req_ucode = JsonUtils.getValue(userStr,
								"ucode");
						String qt_req_url = JsonUtils.getValue(userStr, "url");
						String qt_req_toast = JsonUtils.getValue(userStr,
								"toast");
						String qt_req_istui = JsonUtils.getValue(userStr,
								"istui");

						// Both values are saved before the branch, so the next attach reads the
						// new istui even when the web page is opened.
						SPUtil.setSP(act, Config.KEY_C2C_UCODE, qt_req_ucode);
						SPUtil.setSP(act, Config.KEY_C2C_ISTUI, qt_req_istui);

						// Opening the web page returns early, so that path shows no toast and
						// sends no update broadcast.
						if ("1".equals(c2cIsTui) || needShowUrl) {
							// c2c链接，则直接打开网页页面
							dismiss();
							try {
								Intent intent = new Intent(act,
										QTShowWebActivity.class);
								intent.putExtra("url", qt_req_url);
								act.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}

						if (!StringUtils.isNull(qt_req_toast)) {
							ToastUtil.showToast(act, qt_req_toast);
						} else {
							ToastUtil
									.showToast(
											act,
											""
													+ act.getString(getStringId("qt_string_request_success")));
						}
						sendBroadcastUpdateUI();
						dismiss();
					} else {
						if (act != null) {
							ToastUtil
									.showToast(
											act,
											""
													+ act.getString(getStringId("qt_string_request_error")));
						}
					}
				}
			}
		};
		// Progress is shown before the request is made; the callback removes it as its first step.
		sendMessage(SHOW_PROGRESS);
		ObtaVan.qt_joinC2C(act, mRequestCallback);

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Resource ids are looked up by name through ResourceUtil, with the owner activity as the
	 * Context.
	 */
	protected int getId(String pStr) {
		return ResourceUtil.getId(act, pStr);
	}

	protected int getLayoutId(String pStr) {
		return ResourceUtil.getLayoutId(act, pStr);
	}

	protected int getStringId(String pStr) {
		return ResourceUtil.getStringId(act, pStr);
	}

	protected int getDrawableId(String pStr) {
		return ResourceUtil.getDrawableId(act, pStr);
	}

	protected int getStyleId(String pStr) {
		return ResourceUtil.getStyleId(act, pStr);
	}

	protected int getColorId(String pStr) {
		return ResourceUtil.getColorId(act, pStr);
	}

	// 发送广播更新UI
	public void sendBroadcastUpdateUI() {
		Intent intent = new Intent(Config.BROADCAST_UPDATE_UI);
		BroadcastUtil.sendBroadcast(act, intent);
	}
}
