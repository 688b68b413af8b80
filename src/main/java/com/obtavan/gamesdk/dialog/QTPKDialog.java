/*
 * Shows a PK result popup with the current user's avatar, cscore and dscore labelled with the
 * ranking unit, and the PK time, then closes itself after 3000 ms. The constructor finds the unit
 * by matching the result's rid against the ranking list parsed from the SDK config's conf3.
 * onCreate fills the views and posts MESSAGE_DISMISS with that delay. The static hasShowDialog
 * flag is shared by show() and onHandleMessage, so the delayed dismiss acts only while it is set.
 */
package com.obtavan.gamesdk.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.base.BaseDialog;
import com.obtavan.gamesdk.displayer.CircularBitmapDisplayer;
import com.obtavan.gamesdk.model.PKResultModel;
import com.obtavan.gamesdk.model.RankConfigModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.ArrayList;

/**
 * PK结果弹框
 */

public class QTPKDialog extends BaseDialog {
	private static final String TAG = "QTPKDialog ";
	public static boolean hasShowDialog = false;

	private Activity act;
	protected DisplayImageOptions options;

	private ImageView qt_pk_img_face;
	private TextView qt_pk_txt_cscore;
	private TextView qt_pk_txt_dscore;
	private TextView qt_pk_txt_pktime;

	private PKResultModel pkrm;
	private String rid = "";
	/**
	 * Stays empty when rid is empty, no SDK config exists or no ranking entry matches; the score
	 * labels then start with just the colon.
	 */
	private String unit = "";

	public static final int MESSAGE_DISMISS = 1000;
	private final long TIME_DISMISS = 3000;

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

	public QTPKDialog(Activity activity, int theme, PKResultModel r) {
		super(activity, theme);
		act = activity;
		setOwnerActivity(activity);
		pkrm = r;
		// 取排行单位
		rid = r.getRid();
		// The first entry whose id equals rid supplies the unit, and the return stops the search
		// at that match.
		if (!StringUtils.isNull(rid)) {
			if (ObtaVan.getSdkConfig(act) != null) {
				ArrayList<RankConfigModel> rcmList = (ArrayList<RankConfigModel>) JsonUtils
						.bindDataList(ObtaVan.getSdkConfig(act).getConf3(), RankConfigModel.class);
				if (rcmList != null) {
					for (int i = 0; i < rcmList.size(); i++) {
						if (rid.equals(rcmList.get(i).getId())) {
							unit = rcmList.get(i).getUnit();
							return;
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("qt_dialog_pking"));
		// The default avatar is the placeholder, the image for an empty URI and the image on load
		// failure; loaded images are drawn by CircularBitmapDisplayer with memory and disk
		// caching.
		options = new DisplayImageOptions.Builder()
				.showStubImage(getDrawableId("qt_default_avatar"))
				.showImageForEmptyUri(getDrawableId("qt_default_avatar"))
				.showImageOnFail(getDrawableId("qt_default_avatar"))
				.cacheInMemory().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
				.displayer(new CircularBitmapDisplayer()).build();
		qt_pk_img_face = (ImageView) findViewById(getId("qt_pk_img_face"));
		qt_pk_txt_cscore = (TextView) findViewById(getId("qt_pk_txt_cscore"));
		qt_pk_txt_dscore = (TextView) findViewById(getId("qt_pk_txt_dscore"));
		qt_pk_txt_pktime = (TextView) findViewById(getId("qt_pk_txt_pktime"));
		if (pkrm != null) {
			if (act != null) {
				String userface = ObtaVan.getLoginInfo(act).getUserface();
				String cscore = pkrm.getCscore();
				// With unit pts and dscore 90 this yields the qt_string_pk_dscore text followed by
				// pts:90.
				String dscore_txt = act
						.getString(getStringId("qt_string_pk_dscore")) + unit
						+ ":" + pkrm.getDscore();
				// The pktime string resource is a format pattern, and the result is parsed as HTML
				// at setText, so the resource may carry markup.
				String pktime_txt = String.format(
						act.getString(getStringId("qt_string_pktime")),
						pkrm.getPktime());

				ImageLoader.getInstance().displayImage(userface,
						qt_pk_img_face, options);
				// For example, unit pts and cscore 120 show as pts:120.
				qt_pk_txt_cscore.setText(unit + ":" + cscore);
				qt_pk_txt_dscore.setText(dscore_txt);
				qt_pk_txt_pktime.setText(Html.fromHtml(pktime_txt));
			}
		}

		// Scheduled even when pkrm is null, so the dialog closes after 3000 ms either way,
		// provided hasShowDialog is still true when the message arrives.
		sendMessageDelayed(MESSAGE_DISMISS, TIME_DISMISS);
	}

	/**
	 * A call while the static flag is already true, whether set by this or another dialog,
	 * dismisses this one instead of showing it.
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
	public void dismiss() {
		super.dismiss();
	}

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

}
