package com.obtavan.gamesdk.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录好友 (type 0 邀请好友, 2 邀请回答问题 qid)
 */
public class QTFindFriendListActivity extends BasePullToRefreshActivity {

	private String title = "";
	private int type = 0;
	private String qid = "";
	String invitedIds = "#";

	@Override
	protected void init() {
		super.init();

		Intent mIntent = getIntent();
		if (null != mIntent) {
			title = mIntent.getStringExtra("title");
			type = mIntent.getIntExtra("type", 0);
			qid = mIntent.getStringExtra("qid");
		}
		if (StringUtils.isNull(title)) {
			title = getString(getStringId("qt_string_action_invite"));
		}

		initPage();
		getPullToRefreshListView().setMode(Mode.DISABLED);
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(title);
	}

	@Override
	public void onPrepareData() {
		sendMessage(SHOW_PROGRESS);
		doAsync(new Runnable() {
			@Override
			public void run() {
				uploadContacts();
				getListDate();
			}
		});
	}

	/**
	 * 读取通讯录, 与上次上传的不同时上传
	 */
	final void uploadContacts() {
		String ticket = ObtaVan.getLoginInfo(this).getTicket();
		final String contacts = readContacts();
		String fileName = Config.getContactsFileName(ticket);
		final String uploadFileName = Config.getContactsUploadFileName(ticket);
		FileUtil.writerFile(fileName, contacts);
		if (contacts.equals(FileUtil.readFile(uploadFileName))) {
			return;
		}
		ArrayList<File> files = new ArrayList<File>(1);
		files.add(new File(fileName));
		new QTPostRequest(RequestConstant.getContactUploadUrl(), files) {
			@Override
			protected void onSuccess(Map data) {
				FileUtil.writerFile(uploadFileName, contacts);
			}
		}.run();
	}

	/**
	 * 通讯录: [{"name","phone"}]
	 */
	final String readContacts() {
		JSONArray contacts = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				JSONObject contact = new JSONObject();
				contact.put("name", cursor.getString(0) + "");
				contact.put("phone", cursor.getString(1) + "");
				contacts.put(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contacts.toString();
	}

	/**
	 * 获取通讯录中的玩家
	 */
	final void getListDate() {
		Request mRequest = new Request(this, RequestConstant.getContactListUrl(), "post", "") {
			@Override
			protected void onSuccess(Map datas) {
				String data = (String) datas.get("data");
				if (!StringUtils.isNull(data)) {
					try {
						data = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
					} catch (Exception e) {
						data = "";
					}
					if (null != mEntries) {
						mEntries.clear();
					}
					mEntries = (ArrayList) JsonUtils.bindDataList(data, UserModel.class);
				}
				sendMessage(REFRESH);
			}
		};
		doAsync(mRequest);
	}

	/**
	 * 邀请: 好友请求 (type 0) 或邀请回答问题 (type 2)
	 */
	final void doInvite(final String fid) {
		String param = "fid=" + fid;
		String url = RequestConstant.getFriendRequestUrl();
		if (type == 2) {
			param = "qid=" + qid + "&fid=" + fid;
			url = RequestConstant.getQTInviteUrl();
		}
		String body = "";
		try {
			body = DESUtil.des3encrypt(param, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMessage(SHOW_PROGRESS);
		QTRequestExecutor.doAsync(new QTPostRequest(url, body) {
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

	@Override
	protected boolean isSameObj(Object objectA, Object objectB) {
		return ((UserModel) objectA).getUserid().equals(((UserModel) objectB).getUserid());
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	class ViewHolder {
		ImageView qt_img_item_icon;
		TextView qt_txt_item_title;
		TextView qt_txt_item_subtitle;
		Button qt_btn_item_func;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder h = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_findfriend"), null, false);
			h = new ViewHolder();
			h.qt_img_item_icon = (ImageView) convertView.findViewById(getId("qt_img_item_icon"));
			h.qt_txt_item_title = (TextView) convertView.findViewById(getId("qt_txt_item_title"));
			h.qt_txt_item_subtitle = (TextView) convertView.findViewById(getId("qt_txt_item_subtitle"));
			h.qt_btn_item_func = (Button) convertView.findViewById(getId("qt_btn_item_func"));
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		if (mObjects != null && position < mObjects.size()) {
			final UserModel _model = (UserModel) mObjects.get(position);
			ImageLoader.getInstance().displayImage(_model.getFace_url(), h.qt_img_item_icon, circularOptions);
			h.qt_img_item_icon.setTag(_model.getUserid() + "");
			h.qt_img_item_icon.setOnClickListener(mFaceClick);
			h.qt_txt_item_title.setText(_model.getNickname());
			h.qt_txt_item_subtitle.setText(_model.getReason() + "");

			if (type == 0 && "1".equals(_model.getIs_friend())) {
				h.qt_btn_item_func.setText(getStringId("qt_string_isfriended"));
				h.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg_unclickable"));
				h.qt_btn_item_func.setClickable(false);
			} else if (invitedIds.indexOf("#" + _model.getUserid() + "#") >= 0) {
				h.qt_btn_item_func.setText(getStringId("qt_string_action_invited"));
				h.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg_unclickable"));
				h.qt_btn_item_func.setClickable(false);
			} else {
				h.qt_btn_item_func.setText(getStringId("qt_string_invite"));
				h.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg"));
				h.qt_btn_item_func.setTag(_model.getUserid() + "");
				h.qt_btn_item_func.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doInvite((String) v.getTag());
					}
				});
			}
		}
		return convertView;
	}

}
