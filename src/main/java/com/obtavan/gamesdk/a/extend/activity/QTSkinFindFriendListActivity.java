package com.obtavan.gamesdk.a.extend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

/**
 * 加好友界面 (推荐玩家)
 */
public class QTSkinFindFriendListActivity extends BasePullToRefreshActivity {
	/**返回*/
	private ImageView qt_skin_btn_back;
	private TextView qt_skin_txt_title;

	String invitedIds = "#";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		isSingleActivity = true;
		setNeedEmptyView(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		super.init();
		initPage();
		getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
		qt_skin_btn_back = (ImageView) rootView.findViewById(getId("qt_skin_btn_back"));
		qt_skin_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		qt_skin_txt_title = (TextView) rootView.findViewById(getId("qt_skin_txt_title"));
		Intent intent = getIntent();
		if (intent != null) {
			qt_skin_txt_title.setText(intent.getStringExtra("title"));
		}
	}

	@Override
	public void onRefreshTopbar() {
	}

	/**
	 * 获取推荐玩家列表
	 */
	@Override
	public void onPrepareData() {
		if (mObjects == null || mObjects.size() <= 0) {
			sendMessage(SHOW_PROGRESS);
		}
		Request httpRequest = new Request(this, RequestConstant.getFindPlayerListUrl(), "post", "") {
			@Override
			protected void onSuccess(Map data) {
				String dataStr = (String) data.get("data");
				if (!StringUtils.isNull(dataStr)) {
					String decryptStr = "";
					try {
						decryptStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
					} catch (Exception e) {}
					if (mEntries != null) {
						mEntries.clear();
					}
					mEntries = (ArrayList) JsonUtils.bindDataList(decryptStr, UserModel.class);
				}
				sendMessage(REFRESH);
			}
		};
		doAsync(httpRequest);
	}

	/**
	 * 好友请求
	 */
	final void doAddFriend(final String fid) {
		String str = "";
		try {
			str = DESUtil.des3encrypt("fid=" + fid, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMessage(SHOW_PROGRESS);
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getFriendRequestUrl(), str) {
			@Override
			protected void onSuccess(Map map) {
				invitedIds += fid + "#";
				if (map != null && map.get("msg") != null) {
					ToastUtil.showToast(mContext, map.get("msg") + "");
				} else {
					ToastUtil.showToast(mContext, getStringId("qt_string_invite_success"));
				}
				sendMessage(REFRESH_LIST);
				sendMessage(REMOVE_PROGRESS);
			}

			@Override
			protected void onFailure(Map map) {
				sendMessage(REMOVE_PROGRESS);
				if (map != null && map.get("msg") != null) {
					ToastUtil.showToast(mContext, map.get("msg") + "");
				} else {
					ToastUtil.showToast(mContext, getStringId("qt_string_request_failure"));
				}
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
	}

	@Override
	protected View getItemView(int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		if (view == null) {
			view = mLayoutInflater.inflate(getLayoutId("qtskin_list_item_findfriend"), null, false);
			vh = new ViewHolder();
			vh.qt_img_item_icon = (ImageView) view.findViewById(getId("qt_img_item_icon"));
			vh.qt_txt_item_title = (TextView) view.findViewById(getId("qt_txt_item_title"));
			vh.qt_txt_item_subtitle = (TextView) view.findViewById(getId("qt_txt_item_subtitle"));
			vh.qt_btn_item_func = (Button) view.findViewById(getId("qt_btn_item_func"));
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		if (mObjects == null || position >= mObjects.size()) {
			return view;
		}

		UserModel entity = (UserModel) mObjects.get(position);
		ImageLoader.getInstance().displayImage(entity.getFace_url(), vh.qt_img_item_icon, circularOptions);
		vh.qt_img_item_icon.setTag(entity.getUserid());
		vh.qt_img_item_icon.setOnClickListener(mFaceClick);
		vh.qt_txt_item_title.setText(entity.getNickname());
		vh.qt_txt_item_subtitle.setText(entity.getReason() + "");

		if (invitedIds.indexOf("#" + entity.getUserid() + "#") >= 0) {
			vh.qt_btn_item_func.setText(getStringId("qt_string_action_invited"));
			vh.qt_btn_item_func.setClickable(false);
		} else {
			vh.qt_btn_item_func.setText(getStringId("qt_string_invite"));
			vh.qt_btn_item_func.setTag(entity.getUserid());
			vh.qt_btn_item_func.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doAddFriend((String) v.getTag());
				}
			});
		}
		return view;
	}

	class ViewHolder {
		ImageView qt_img_item_icon;
		TextView qt_txt_item_title;
		TextView qt_txt_item_subtitle;
		Button qt_btn_item_func;
	}

	@Override
	protected boolean isSameObj(Object oldObj,
								Object newObj) {
		return false;
	}
}
