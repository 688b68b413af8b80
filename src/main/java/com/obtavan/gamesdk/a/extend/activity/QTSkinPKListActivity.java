/*
 * Shows the logged-in user's PK records as a list built on BasePullToRefreshActivity, with pulling
 * turned off. onPrepareData and the MSG_UPDATE_UI message both call getListDate, which
 * 3DES-encrypts "uid=<userid>" with Config.RANDOM_KEY and posts it to the PK list URL. On success
 * it decrypts the "data" field, replaces mEntries with PKListModel objects and sends a refresh
 * message to the base class. getItemView fills recycled rows through ViewHolder, and tapping a row
 * opens QTPKResultActivity for that record's pkid.
 */
package com.obtavan.gamesdk.a.extend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTPKResultActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.PKListModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

/**
 * PK记录列表界面
 */
public class QTSkinPKListActivity extends BasePullToRefreshActivity {
	/**返回*/
	private ImageView qt_skin_btn_back;

	/**
	 * Message code handled by onHandleMessage. It reloads through getListDate(0), so the load ends
	 * with REFRESH_DOWN_SUCCESS rather than REFRESH.
	 */
	final int MSG_UPDATE_UI = 1000;

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what){
			case MSG_UPDATE_UI:
				getListDate(0);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These flags and the empty-view setting are set before super.onCreate, so they are
		// already in place while the base class's onCreate runs.
		isFullActivity = true;
		isSingleActivity = true;
		setNeedEmptyView(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		super.init();
		initPage();
		// With pulling disabled, loads only come from onPrepareData and MSG_UPDATE_UI.
		getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
		qt_skin_btn_back = (ImageView) rootView.findViewById(getId("qt_skin_btn_back"));
		qt_skin_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onRefreshTopbar() {
	}

	@Override
	public void onPrepareData() {
		getListDate(1);
	}

	/**
	 * 获取PK记录列表
	 * @param page
	 */
	private void getListDate(final int page) {
		// The progress indicator is shown only when no rows are present yet, so a reload over an
		// existing list keeps the rows visible.
		if (mObjects == null || mObjects.size() <= 0) {
			sendMessage(SHOW_PROGRESS);
		}
		String userid = ObtaVan.getLoginInfo(this).getUserid();
		String parameter = "uid="+userid;
		String str= "";
		// If encryption throws, str stays empty and the request is still sent with that body.
		try {
			str = DESUtil.des3encrypt(parameter,Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request httpRequest = new Request(this, RequestConstant
				.getPkListUrl(), "post",str) {
			@Override
			protected void onSuccess(Map<String, Object> data) {
				String dataStr =(String)data.get("data");
				// When "data" is null or empty, mEntries is left unchanged and only the refresh
				// message below is sent.
				if(!StringUtils.isNull(dataStr)) {
					String decryptStr = "";
					try {
						decryptStr = DESUtil.des3decrypt(dataStr,Config.RANDOM_KEY);
					} catch (Exception e) {
						// A decryption failure goes through the request's failure path, and the
						// return skips every refresh message.
						onFailure(null);
						return;
					}
					// The whole list is replaced on each load rather than appended, whatever page
					// is passed.
					if(mEntries!=null) {
						mEntries.clear();
					}
					mEntries = (ArrayList<Object>) JsonUtils.bindDataList(decryptStr, PKListModel.class);
				}
				// page picks the message: 1 (onPrepareData) gives REFRESH, 0 or below
				// (MSG_UPDATE_UI passes 0) gives REFRESH_DOWN_SUCCESS, and any value above 1 gives
				// REFRESH_UP_SUCCESS.
				if (page == 1) {
					sendMessage(REFRESH);
				} else if (page <= 0) {
					sendMessage(REFRESH_DOWN_SUCCESS);
				} else {
					sendMessage(REFRESH_UP_SUCCESS);
				}
			}
		};
		doAsync(httpRequest);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Header rows shift adapter positions. With one header, position 3 maps to mObjects index
		// 2.
		int headerViews = getListView().getHeaderViewsCount();
		if (mObjects != null && (position - headerViews) < mObjects.size()) {
			PKListModel model = (PKListModel) mObjects.get(position  - headerViews);
			Intent intent = new Intent(mContext, QTPKResultActivity.class);
			intent.putExtra("pkid", model.getPkid());
			startActivity(intent);
		}
	}

	@Override
	protected View getItemView(int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		// A row is inflated only when there is no recycled view. The holder is kept in the tag so
		// recycled rows skip findViewById.
		if (view == null) {
			view = mLayoutInflater.inflate(getLayoutId("qtskin_list_item_pk"), null, false);
			vh = new ViewHolder();
			vh.qt_img_item_icon = (ImageView) view.findViewById(getId("qt_img_item_icon"));
			vh.qt_txt_item_title = (TextView) view.findViewById(getId("qt_txt_item_title"));
			vh.qt_img_item_tip = (ImageView) view.findViewById(getId("qt_img_item_tip"));
			vh.qt_txt_item_time = (TextView) view.findViewById(getId("qt_txt_item_time"));
			// Both views are shown once, at inflation, because every PK row displays a result icon
			// and a time.
			vh.qt_img_item_tip.setVisibility(View.VISIBLE);
			vh.qt_txt_item_time.setVisibility(View.VISIBLE);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		// If a position is past the data, the row is returned without being filled.
		if(mObjects==null || position>=mObjects.size()){
			return view;
		}

		PKListModel entity = (PKListModel) mObjects.get(position);
		ImageLoader.getInstance().displayImage(entity.getUserface(),vh.qt_img_item_icon, circularOptions);
		// The user id goes in the icon's tag so the shared mFaceClick listener can tell whose face
		// was tapped.
		vh.qt_img_item_icon.setTag(entity.getUserid());
		vh.qt_img_item_icon.setOnClickListener(mFaceClick);
		vh.qt_txt_item_title.setText(Html.fromHtml(entity.getPktext()));
		vh.qt_txt_item_time.setText(DateFormatUtils.getDTime(entity.getDtime()));

		// A result of exactly "0" shows the fail icon. Any other value, null included, shows the
		// win icon.
		if("0".equals(entity.getResult())) {
			vh.qt_img_item_tip.setImageResource(getDrawableId("qt_icon_pk_fail"));
		} else {
			vh.qt_img_item_tip.setImageResource(getDrawableId("qt_icon_pk_win"));
		}

		return view;
	}

	class ViewHolder {
		ImageView qt_img_item_icon;
		TextView qt_txt_item_title;
		TextView qt_txt_item_time;
		ImageView qt_img_item_tip;
	}

	@Override
	protected boolean isSameObj(Object oldObj,
								Object newObj) {
		// Every old/new pair is reported as different objects.
		return false;
	}
}
