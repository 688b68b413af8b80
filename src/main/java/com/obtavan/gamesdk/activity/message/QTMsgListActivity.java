package com.obtavan.gamesdk.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.question.QTQusAnsListActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.MsgShowListModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.Map;

/**
 * 消息列表 (type "0" 留言, "1" 邀请回答, "2" 问题动态)
 */
public class QTMsgListActivity extends BasePullToRefreshActivity {

	/**
	 * Title
	 */
	private String title = "";
	private String type = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		super.init();

		Intent mIntent = getIntent();
		if (null != mIntent) {
			title = mIntent.getStringExtra("title");
			type = mIntent.getStringExtra("type");
		}

		initPage();
		getPullToRefreshListView().setMode(Mode.BOTH);

		getPullToRefreshListView().setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getListDate(upPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (null == mObjects || mObjects.size() <= 0) {
					sendMessage(REFRESH_LIST);
					return;
				}
				curPage++;
				getListDate(curPage);
			}
		});
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(title);
	}

	@Override
	public void onPrepareData() {
		getListDate(1);
	}

	/**
	 * 获取列表数据
	 * @param page
	 */
	final void getListDate(final int page) {
		if (null == mObjects || mObjects.size() <= 0) {
			sendMessage(SHOW_PROGRESS);
		}

		String body = "type=" + type + "&p=" + page;
		try {
			body = DESUtil.des3encrypt(body, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
			body = "";
		}
		Request mRequest = new Request(this, RequestConstant.getMsgListUrl(), "post", body) {
			@Override
			protected void onSuccess(Map datas) {
				String msg = (String) datas.get("data");
				if (!StringUtils.isNull(msg)) {
					try {
						msg = DESUtil.des3decrypt(msg, Config.RANDOM_KEY);
					} catch (Exception e) {
						msg = "";
					}
					if (null != mEntries) {
						mEntries.clear();
					}
					mEntries = (ArrayList) JsonUtils.bindDataList(msg, MsgShowListModel.class);
				}
				if (page == 1) {
					sendMessage(REFRESH);
				} else if (page > 0) {
					sendMessage(REFRESH_UP_SUCCESS);
				} else {
					sendMessage(REFRESH_DOWN_SUCCESS);
				}
			}
		};
		doAsync(mRequest);
	}

	/**
	 * 比较对象是否相同
	 */
	@Override
	protected boolean isSameObj(Object objectA, Object objectB) {
		return ((MsgShowListModel) objectA).getId().equals(((MsgShowListModel) objectB).getId());
	}

	/**
	 * 留言打开回复页面, 邀请与动态打开问题
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerCount = getListView().getHeaderViewsCount();
		if (null != mObjects && (position - headerCount) < mObjects.size()) {
			MsgShowListModel mObject = (MsgShowListModel) mObjects.get(position - headerCount);
			if ("0".equals(type)) {
				Intent mIntent = new Intent(mContext, QTMsgSendActivity.class);
				mIntent.putExtra("title", title);
				mIntent.putExtra("msg", mObject);
				QTMainActivity.getInstance().startFullIntent(mIntent);
			} else {
				Intent mIntent = new Intent(mContext, QTQusAnsListActivity.class);
				mIntent.putExtra("qid", mObject.getQid());
				QTMainActivity.getInstance().startIntent(QTQusAnsListActivity.class.getName(), mIntent);
				finish();
			}
		}
	}

	/**
	 * item view
	 */
	static class ViewHolder {
		ImageView qt_img_item_icon;
		TextView qt_txt_item_title;
		TextView qt_txt_item_subtitle;
		TextView qt_txt_item_time;
	}

	@Override
	protected View getItemView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		if (view == null) {
			view = mLayoutInflater.inflate(getLayoutId("qt_list_item_msg"), null, false);

			holder = new ViewHolder();
			holder.qt_img_item_icon = (ImageView) view.findViewById(getId("qt_img_item_icon"));
			holder.qt_txt_item_title = (TextView) view.findViewById(getId("qt_txt_item_title"));
			holder.qt_txt_item_subtitle = (TextView) view.findViewById(getId("qt_txt_item_subtitle"));
			holder.qt_txt_item_time = (TextView) view.findViewById(getId("qt_txt_item_time"));

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (mObjects != null && position < mObjects.size()) {
			final MsgShowListModel mObject = (MsgShowListModel) mObjects.get(position);

			ImageLoader.getInstance().displayImage(mObject.getFace_url(), holder.qt_img_item_icon, circularOptions);
			holder.qt_img_item_icon.setTag(mObject.getFid());
			holder.qt_img_item_icon.setOnClickListener(mFaceClick);

			holder.qt_txt_item_title.setText(mObject.getNickname());
			holder.qt_txt_item_subtitle.setText(mObject.getBody());
			holder.qt_txt_item_time.setText(DateFormatUtils.getDTime(mObject.getDtime()));
		}
		return view;
	}

}
