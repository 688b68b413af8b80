/*
 * Shows a paged list of questions fetched with fixed filter values, and lets the user invite the
 * user whose uid came in the launching Intent to answer any of them. getListDate posts the filters
 * plus a paging direction and an anchor id, parses the reply into QuestionListModel entries and
 * signals the list by message. The pull handlers take the anchor from the first or last shown
 * item. A row's invite button calls doInviteAsk, which posts an encrypted qid/fid pair. On success
 * it records the id in invitedIds, so the redrawn row shows as invited.
 */
package com.obtavan.gamesdk.activity;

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
import com.obtavan.gamesdk.model.QuestionListModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的问题列表
 */
public class QTMyQusListActivity extends BasePullToRefreshActivity{

	/**
	 * Ids are stored as '#'-delimited tokens after a leading '#', so a lookup for "#"+id+"#"
	 * matches whole ids only: after inviting 12 and then 5 the value is "#12#5#", which contains
	 * "#5#" but not "#1#".
	 */
	String invitedIds="#";//邀请过的问题的id列表

	/**
	 * Fixed filter values, sent unchanged with every list request built in getListDate.
	 */
	private int myqt=1;
	private int myfav=0;
	private int quality=0;
	private int solved=0;
	private int catid=6;
	private String title="";
	
	String uid="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so they are already in place while the base onCreate runs.
		isFullActivity=true;
		isSingleActivity=true;
		super.onCreate(savedInstanceState);
		initPage();
		Intent mIntent=getIntent();
		if(mIntent!=null){
			// A missing extra leaves uid null, which doInviteAsk rejects before sending anything.
			uid=mIntent.getStringExtra("uid");
		}
		title=getString(getStringId("qt_string_inivte_ask_qus"));
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(title);
	}

	@Override
	protected void init() {
		super.init();
		// Only pulling at the end of the list is enabled, so onPullUpToRefresh is the paging path
		// users reach.
		getPullToRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Newer items are requested relative to the first shown id with pact "1"; an empty
				// list has no anchor, so it only refreshes.
				if(mObjects!=null&&mObjects.size()>0){
					QuestionListModel mQuestionListModel=(QuestionListModel) mObjects.get(0);
					pfrom=mQuestionListModel.getId();
					pact="1";
					getListDate(pact,pfrom);
				}else{
					sendMessage(REFRESH);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if(mObjects!=null&&mObjects.size()>0){
					// The last shown id is the anchor for the next page, sent with pact "2".
					QuestionListModel mQuestionListModel=(QuestionListModel) mObjects.get(mObjects.size()-1);
					pfrom=mQuestionListModel.getId();
					pact="2";
					getListDate(pact,pfrom);
				}else{
					sendMessage(REFRESH);
				}
			}
		});
	}
	

	@Override
	public void onPrepareData() {
		// Empty pact and pfrom request the first page, and the success handler then sends a plain
		// REFRESH.
		getListDate("","");

	}
	
	@Override
	protected boolean isSameObj(Object obj1, Object obj2) {
		return ((QuestionListModel) obj1).getId().equals(
				((QuestionListModel) obj2).getId());
	}
	
	final void  getListDate(final String pact, final String pfrom){
		
		// The progress indicator appears only when loading into an empty list, so paging a filled
		// list keeps its rows visible.
		if(mObjects==null||mObjects.size()<=0){
			sendMessage(SHOW_PROGRESS);
		}
		
		String params="myqt="+myqt+"&myfav="+myfav+"&quality="+quality+"&solved="+solved+"&catid="+catid+"&pact="+pact+"&pfrom="+pfrom;

		doAsync(new Request(this,
				RequestConstant.getQTListActionUrl(), "post", params) {
			@Override
			protected void onSuccess(Map ExDataMap) {
				String dataStr = (String) ExDataMap.get("data");
				if (!StringUtils.isNull(dataStr)) {
					// A non-empty reply replaces mEntries with the parsed page; an empty reply
					// leaves mEntries as it was.
					if (mEntries != null) {
						mEntries.clear();
					}
					mEntries = (ArrayList) JsonUtils.bindDataList(dataStr,
							QuestionListModel.class);
				}
				// The message names the direction that finished, so a pull-up page, a pull-down
				// page and a full reload are told apart.
				if("2".equals(pact)){
					sendMessage(REFRESH_UP_SUCCESS);
				}else if ("1".equals(pact)){
					sendMessage(REFRESH_DOWN_SUCCESS);
				}else{
					sendMessage(REFRESH);
				}
				sendMessage(REMOVE_PROGRESS);
			}
		});
		
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mObjects!=null){
			mObjects.size();
		}
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(
					getLayoutId("qt_list_item_normal2"), null, false);
			mViewHolder=new ViewHolder();
			mViewHolder.qt_item_img_icon=(ImageView) convertView.findViewById(getId("qt_item_img_icon"));
			mViewHolder.qt_item_txt_name=(TextView) convertView.findViewById(getId("qt_item_txt_name"));
			mViewHolder.qt_item_btn_func=(Button) convertView.findViewById(getId("qt_item_btn_func"));
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		
		// Guards against a position past the end of mObjects; such a row is returned without being
		// rebound.
		if (mObjects != null && position < mObjects.size()) {
			final QuestionListModel mAskQuestModel=(QuestionListModel) mObjects.get(position);
			
			ImageLoader.getInstance().displayImage(mAskQuestModel.getFace_url(), mViewHolder.qt_item_img_icon, circularOptions);
			mViewHolder.qt_item_txt_name.setSingleLine(false);
			mViewHolder.qt_item_txt_name.setText(mAskQuestModel.getBody());
			
			// Questions already invited get an unclickable button with the inactive background
			// instead of an invite listener.
			if(invitedIds.indexOf("#"+mAskQuestModel.getId()+"#")>=0){
				mViewHolder.qt_item_btn_func.setText(ResourceUtil.getStringId(QTMyQusListActivity.this, "qt_string_action_invited"));
				mViewHolder.qt_item_btn_func.setBackgroundResource(getDrawableId("qt_btn_bg_unclickable"));
				mViewHolder.qt_item_btn_func.setClickable(false);
			}else{
				mViewHolder.qt_item_btn_func.setText(ResourceUtil.getStringId(QTMyQusListActivity.this, "qt_string_invite"));
				mViewHolder.qt_item_btn_func.setBackgroundResource(getDrawableId("qt_btn_bg"));
				mViewHolder.qt_item_btn_func.setVisibility(View.VISIBLE);
				// The question id rides on the button's tag, so the click handler reads it back
				// from whichever view was clicked.
				mViewHolder.qt_item_btn_func.setTag(mAskQuestModel.getId());
				mViewHolder.qt_item_btn_func.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String qid=(String) v.getTag();
						doInviteAsk(qid, uid);						
					}
				});
			}
			
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView qt_item_img_icon;
		TextView qt_item_txt_name;
		Button qt_item_btn_func;
	}
	
	final void  doInviteAsk(String qid, final String fid){
		// Both the question id and the target uid are required; if either is missing, a toast is
		// shown and no request is sent.
		if(StringUtils.isNull(fid)||StringUtils.isNull(qid)){
			ToastUtil.showToast(mContext, "fid==null");
			return;
		}
		sendMessage(SHOW_PROGRESS);
		// Copied into a final local so the anonymous callback can read it.
		final String qidCopy=qid;
		String pList="qid="+qid+"&fid="+fid;
		String encryptPList="";
		try {
			// The qid/fid pair is sent 3DES-encrypted with Config.RANDOM_KEY rather than as plain
			// parameters.
			encryptPList = DESUtil.des3encrypt(pList, Config.RANDOM_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		QTPostRequest postRequest=new QTPostRequest(RequestConstant.getQTInviteUrl(),encryptPList){
			@Override
			protected void onSuccess(Map ExDataMap) {
				// Recording the id and then refreshing the list makes getItemView redraw that row
				// as invited.
				invitedIds=invitedIds+qidCopy+"#";
				sendMessage(REFRESH_LIST);
				if(ExDataMap!=null&&ExDataMap.get("msg")!=null){
					ToastUtil.showToast(mContext, ExDataMap.get("msg")+"");
				}else{
					ToastUtil.showToast(mContext, getStringId("qt_string_request_success"));
				}
				sendMessage(REMOVE_PROGRESS);
			}
			
			@Override
			protected void onFailure(Map ExDataMap) {
				sendMessage(REMOVE_PROGRESS);
				if(ExDataMap!=null&&ExDataMap.get("msg")!=null){
					ToastUtil.showToast(mContext, ExDataMap.get("msg")+"");
				}else{
					ToastUtil.showToast(mContext, getStringId("qt_string_request_failure"));
				}
			}
		};
		QTRequestExecutor.doAsync(postRequest);
	}
	
	
}
