/*
 * Shows a paged, pull-to-refresh list of notices fetched from the notice-list URL and opens a
 * notice in a web page when its title block is tapped. init reads the title extra and wires both
 * pull directions. onPrepareData loads page 1. Every load goes through getListDate, which posts
 * "p=<page>", parses the JSON "data" field into NoticeListModel entries, and reports completion
 * with a message chosen by the page number. getItemView binds each NoticeListModel row, reusing
 * cached views.
 */
package com.obtavan.gamesdk.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.NoticeListModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTShowWebActivity;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.Map;

/**
 * 通知列表
 * 
 */
public class QTNoticeListActivity extends BasePullToRefreshActivity {

	/**
	 * Title
	 */
	private String title = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	protected void init() {
		super.init();
		
		Intent mIntent = getIntent();
		if (null != mIntent) {
			// The title stays "" when there is no intent; it becomes whatever getStringExtra
			// returns, possibly null, when the intent lacks the extra.
			title = mIntent.getStringExtra("title");
		}
		
		initPage();
		// BOTH enables pull-down and pull-up, so both callbacks below can fire.
		getPullToRefreshListView().setMode(Mode.BOTH);
		
		getPullToRefreshListView().setOnRefreshListener(new OnRefreshListener2() {
			/*
			 * (non-Javadoc)
			 * @see com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2#onPullDownToRefresh(com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase)
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getListDate(upPage);
			}
			
			/*
			 * (non-Javadoc)
			 * @see com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2#onPullUpToRefresh(com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase)
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// With nothing loaded there is no next page to ask for, so the list is refreshed
				// without a request and curPage stays unchanged.
				if (null == mObjects || mObjects.size() <= 0) {
					sendMessage(REFRESH_LIST);
					return;
				}
				// The page counter is raised before the request, so pulls request pages 2, 3, 4
				// and so on in turn.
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
		// The progress indicator is shown only while the list is still empty, so later loads do
		// not cover rows already displayed.
		if (null == mObjects || mObjects.size() <= 0) {
			sendMessage(SHOW_PROGRESS);
		}
		
		String posBody = "p=" + page;
		Request mRequest = new Request(this, RequestConstant.getNoticeListUrl(), "post", posBody) { 	
			@Override
			protected void onSuccess(Map datas) {
				String msg = (String) datas.get("data");
				if (!StringUtils.isNull(msg)) {
					// Old entries are dropped only when the response actually carries data; an
					// empty "data" field leaves mEntries as it was.
					if (null != mEntries) {
						mEntries.clear();
					}
					mEntries = (ArrayList) JsonUtils.bindDataList(msg, NoticeListModel.class);
				}
				// The page number picks the message: 1 sends REFRESH, 3 sends REFRESH_UP_SUCCESS,
				// and 0 or a negative page sends REFRESH_DOWN_SUCCESS.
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
		// Two notices count as the same when their ids are equal, whatever their other fields
		// hold.
		return ((NoticeListModel)objectA).getId().equals(((NoticeListModel)objectB).getId());
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * item view
	 */
	static class ViewHolder{
		/**
		 * Caches the row's child views in the row's tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		final QTNoticeListActivity activity;
		LinearLayout qt_plate_notice_title;
		TextView title;
		TextView time;
		TextView dec;
		ImageView pic;
		TextView body;
		
		ViewHolder(QTNoticeListActivity activity){
			this.activity = activity;
		}
    }

	
	/**
	 * item
	 */
	@Override
	protected View getItemView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (view == null) {
			
			// Resources are looked up by name through getLayoutId and getId rather than through
			// generated R constants.
			view = mLayoutInflater.inflate(getLayoutId("qt_list_item_notice"), null, false);
			
			holder = new ViewHolder(this);
			holder.qt_plate_notice_title = (LinearLayout)view.findViewById(getId("qt_plate_notice_title"));
			holder.title = (TextView)view.findViewById(getId("qt_txt_notice_title"));
			holder.time = (TextView)view.findViewById(getId("qt_txt_notice_time"));
			holder.dec = (TextView)view.findViewById(getId("qt_txt_notice_desc"));
			holder.pic = (ImageView)view.findViewById(getId("qt_img_notice_pic"));
			holder.body = (TextView)view.findViewById(getId("qt_txt_notice_body"));
			
			view.setTag(holder);
			
		} else {
			holder = (ViewHolder)view.getTag();
		}
			
		// Rows beyond the loaded list are returned unbound.
		if (mObjects != null && position < mObjects.size()) {
			final NoticeListModel mObject = (NoticeListModel) mObjects.get(position);
			holder.title.setText(mObject.getTitle() + "");
			
			// 通知时间
			long dtime = StringUtils.str2Long(mObject.getDtime(), 0);
			// dtime is in seconds. Any value below 1 hides the time row. Otherwise it is
			// multiplied to milliseconds: 1500000000 becomes 1500000000000 and is formatted with
			// "kk", the 1–24 hour.
			if (dtime < 1) {
				holder.time.setVisibility(View.GONE);
			} else {
				CharSequence timeStr = DateFormat.format("yyyy/MM/dd kk:mm:ss", dtime * 1000);
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(timeStr.toString());
			}
			
			// Prefixing with "" always hands Html.fromHtml a non-null String.
			holder.dec.setText(Html.fromHtml("" + mObject.getDesc()));
			holder.body.setText(Html.fromHtml("" + mObject.getBody()));
			// 通知图片
			if (!StringUtils.isNull(mObject.getPic1())) {
				holder.pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mObject.getPic1(), holder.pic, rectOptions);
			} else {
				// INVISIBLE keeps the picture's space, so rows with and without an image keep the
				// same layout.
				holder.pic.setVisibility(View.INVISIBLE);
			}
			
			// 点击事件
				holder.qt_plate_notice_title.setTag(mObject);
				holder.qt_plate_notice_title.setOnClickListener(new OnClickListener() {
					
					/*
					 * (non-Javadoc)
					 * @see android.view.View.OnClickListener#onClick(android.view.View)
					 */
					@Override
					public void onClick(View v) {
						if (null != v.getTag()) {
							final NoticeListModel mObject = (NoticeListModel) v.getTag();
							Intent mIntent = new Intent(QTNoticeListActivity.this, QTShowWebActivity.class);
							mIntent.putExtra("url", "" + RequestConstant.getWebNewsUrl(mObject.getId()));
							mIntent.putExtra("title", "" + mObject.getTitle());
							String body = mObject.getBody();
							// The share text is at most 40 characters: a 100-character body keeps
							// its first 40. A body of 40 or fewer characters, or a null body, is
							// passed unchanged.
							if (!StringUtils.isNull(body) && body.length() > 40) {
								body = body.substring(0, 40);
							}
							mIntent.putExtra("shareTxt", body);
							QTMainActivity.getInstance().startFullIntent(mIntent);
						}
					}
				});

		}
		return view;
		}

}
