/*
 * Lists the logged-in user's PK records as a single non-paged list and opens a result screen for
 * the tapped record. The request body "uid=<userid>" and the response "data" field are both
 * 3DES-processed with Config.RANDOM_KEY. The response is parsed into PKListModel rows.
 * MSG_UPDATE_UI, handled in onHandleMessage, reloads the list through getListDate(0). getItemView
 * shows each row's avatar, text, relative time and a win or fail icon.
 */
package com.obtavan.gamesdk.activity.message;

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
import com.obtavan.gamesdk.activity.QTMainActivity;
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
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;

import java.util.ArrayList;
import java.util.Map;

/**
 * PK列表
 * 
 */
public class QTPKListActivity extends BasePullToRefreshActivity {

	/**
	 * 更新UI
	 */
	final int MSG_UPDATE_UI = 1000;
	
	/**
	 * Title
	 */
	private String title = "";
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_UPDATE_UI:
			// Page 0 makes getListDate finish with REFRESH_DOWN_SUCCESS instead of REFRESH.
			getListDate(0);
			break;
	
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void init() {
		super.init();
		
		Intent mIntent = getIntent();
		if (null != mIntent) {
			title = mIntent.getStringExtra("title");
		}
		
		initPage();
		// Pull gestures are disabled, so loads come only from onPrepareData and MSG_UPDATE_UI.
		getPullToRefreshListView().setMode(Mode.DISABLED);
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
	private void getListDate(final int page) {
		if (null == mObjects || mObjects.size() <= 0) {
			sendMessage(SHOW_PROGRESS);
		}
		
		String uid = ObtaVan.getLoginInfo(this).getUserid();
		// The page number is not part of the request; it only decides which completion message is
		// sent.
		String body = "uid=" + uid;
		
		try {
			// If encryption throws, an empty body is posted.
			body = DESUtil.des3encrypt(body, Config.RANDOM_KEY);
		}catch (Exception e) {
			e.printStackTrace();
			body = "";
		}
		Request mRequest = new Request(this, RequestConstant.getPkListUrl(), "post", body) {
			@Override
			protected void onSuccess(Map datas) {
				String msg = (String) datas.get("data");
				if (!StringUtils.isNull(msg)) {
					try {
						msg = DESUtil.des3decrypt(msg, Config.RANDOM_KEY);
					} catch (Exception e) {
						// A response that cannot be decrypted is parsed as "", and it still
						// replaces the current entries.
						msg = "";
					}
					if (null != mEntries) {
						mEntries.clear();
					}
					mEntries = (ArrayList) JsonUtils.bindDataList(msg, PKListModel.class);
				}
				if (page == 1) {
					sendMessage(REFRESH);
				} else if (page > 0){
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
		// Returning false makes no two records ever count as the same.
		return false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerCount = getListView().getHeaderViewsCount();
		// List positions include header views, so the header count is subtracted. With one header,
		// position 3 opens record 2.
		if (null != mObjects && (position - headerCount) < mObjects.size()) {
			PKListModel mObject = (PKListModel) mObjects.get(position - headerCount);
			
			Intent mIntent = new Intent(mContext, QTPKResultActivity.class);
			mIntent.putExtra("pkid", mObject.getPkid());
			QTMainActivity.getInstance().startFullIntent(mIntent);
		}
	}
	
	/**
	 * item view
	 */
	static class ViewHolder{
		final QTPKListActivity activity;
		
        ImageView qt_img_item_icon;
        TextView qt_txt_item_title;
        ImageView qt_img_item_tip;
        TextView qt_txt_item_time;
		
		ViewHolder(QTPKListActivity activity){
			this.activity = activity;
		}
    }

	@Override
	protected View getItemView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (view == null) {
			
			view = mLayoutInflater.inflate(getLayoutId("qt_list_item_pk"), null, false);
			
			holder = new ViewHolder(this);
			holder.qt_img_item_icon = (ImageView)view.findViewById(getId("qt_img_item_icon"));
			holder.qt_txt_item_title = (TextView)view.findViewById(getId("qt_txt_item_title"));
			holder.qt_img_item_tip = (ImageView)view.findViewById(getId("qt_img_item_tip"));
			holder.qt_txt_item_time = (TextView)view.findViewById(getId("qt_txt_item_time"));
		
			// The tip icon and time are forced visible once at inflation; no later binding hides
			// them.
			holder.qt_img_item_tip.setVisibility(View.VISIBLE);
			holder.qt_txt_item_time.setVisibility(View.VISIBLE);
			
			view.setTag(holder);
			
		} else {
			holder = (ViewHolder)view.getTag();
		}
			
		if (mObjects != null && position < mObjects.size()) {
			final PKListModel mObject = (PKListModel) mObjects.get(position);
			
			ImageLoader.getInstance().displayImage(mObject.getUserface(), holder.qt_img_item_icon, circularOptions);
			// The avatar carries the row's user id in its tag for the shared mFaceClick listener.
			holder.qt_img_item_icon.setTag(mObject.getUserid());
			holder.qt_img_item_icon.setOnClickListener(mFaceClick);
			
			holder.qt_txt_item_title.setText(Html.fromHtml(mObject.getPktext()));
			holder.qt_txt_item_time.setText(DateFormatUtils.getDTime(mObject.getDtime()));
			
			// Only a result of exactly "0" shows the fail icon. Any other value, including null,
			// shows the win icon.
			if ("0".equals(mObject.getResult())) {
				holder.qt_img_item_tip.setImageResource(getDrawableId("qt_icon_pk_fail"));
			} else {
				holder.qt_img_item_tip.setImageResource(getDrawableId("qt_icon_pk_win"));
			}

		}
		
		return view;
	}

}
