/*
 * Builds the discovery list. Entries come from the "find" key of the SDK config, or from a server
 * request when that key is empty. A promotion entry with id "4" is appended when the user's istui
 * flag is "1" or "2". Each row is drawn by its id, and row "1" shows an unread consultation badge
 * driven by ccnum, ccid and ccface, which updateCCDate reloads from shared preferences on resume
 * and on data updates. Taps dispatch by id to the consultation list, capture, friend list or
 * promotion dialog.
 */
package com.obtavan.gamesdk.activity.find;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTFindFriendListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.FindModel;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

public class QTFindPageActivity extends BasePullToRefreshActivity {

	int 		ccnum 		= 0;		//咨询数量
	String 		ccid 		= "";		//咨询ID
	String 		ccface 		= "";		//咨询头像
	/**
	 * Holds "1" (joined) or "2" (not joined) to show the promotion row; any other value, including
	 * the default "0", hides it.
	 */
	String 		c2cIsTui 	= "";		//用户是否参与推广
	
	
	
	@Override
	public void onPrepareData() {
		c2cIsTui = SPUtil.getSP(this, "qt_user_istui", "0");
		
		// The progress indicator appears only when there are no rows yet, so a reload does not
		// cover an existing list.
		if(mObjects == null || mObjects.size() <= 0){
			sendMessage(SHOW_PROGRESS);
		}	
		
		String findJson = JsonUtils.getValue(ObtaVan.getSdkConfig(mContext).getConf5(),
				"find");
		if(!StringUtils.isNull(findJson)){
			if(mEntries != null){
				mEntries.clear();
			}
			mEntries = (ArrayList<FindModel>)JsonUtils.bindDataList(findJson, FindModel.class);
		}
		// The server is asked only when the config gave no entries. The response's "data" string
		// is parsed with the same FindModel binding as the config.
		if(mEntries == null || mEntries.size() <= 0){
			doAsync(new Request(this,RequestConstant.getHomeDiscoveryUrl(), "post", "") {
				@Override
				protected void onSuccess(Map responseObj) {
					String data = (String)responseObj.get("data");
					if(!StringUtils.isNull(data)){
						if(mEntries != null){
							mEntries.clear();
						}
						mEntries = (ArrayList<FindModel>)JsonUtils.bindDataList(data, FindModel.class);
						// The promotion entry is appended only to a non-empty server list. An
						// empty parse sends REFRESH without it.
						if(mEntries != null && mEntries.size()>0){
							if("1".equals(c2cIsTui) || "2".equals(c2cIsTui)){
								FindModel findModel = new FindModel();
								findModel.setId("4");
								findModel.setName(mContext.getString(getStringId("qt_string_c2c_name")));
								mEntries.add(findModel);
							}
						}
						sendMessage(REFRESH);
					}
					// Progress is removed even when "data" is empty, although REFRESH is then
					// skipped.
					sendMessage(REMOVE_PROGRESS);
					
				}
			});
		}else{
			// In this branch the config list is known to be non-empty, so the promotion entry can
			// be appended directly.
			if("1".equals(c2cIsTui) || "2".equals(c2cIsTui)){
				FindModel findModel = new FindModel();
				findModel.setId("4");
				findModel.setName(mContext.getString(getStringId("qt_string_c2c_name")));
				mEntries.add(findModel);
			}
			sendMessage(REFRESH);
			sendMessage(REMOVE_PROGRESS);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		updateCCDate();
		// Counters are reloaded first so that row "1" redraws with the latest badge; the refresh
		// is skipped while the list is still empty.
		if(mObjects != null && mObjects.size() > 0){
			sendMessage(REFRESH_LIST);
		}
	}
	
	/**
	 * 判断传入的两个对象是否相同(规则根据业务需求制定)
	 * 
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	@Override
	protected boolean isSameObj(Object obj1, Object obj2) {
		// Always false, so no two objects are ever treated as the same item.
		return false;
	}
	@Override
	protected void init() {
		super.init();
		//禁用下拉动作
		getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		// Rows are inflated once and their views cached in a ViewHolder tag; recycled rows reuse
		// the tag.
		if (convertView == null) 
		{
			//qt_list_item_normal2
			convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_normal2"), null, false);
			holder = new ViewHolder();
			holder.qt_item_img_icon   			= (ImageView)convertView.findViewById(getId("qt_item_img_icon"));//icon
			holder.qt_item_txt_name    			= (TextView)convertView.findViewById(getId("qt_item_txt_name"));//名称
			holder.qt_item_txt_dec   				= (TextView)convertView.findViewById(getId("qt_item_txt_dec"));//描述

			holder.qt_item_plate_func   			= (RelativeLayout)convertView.findViewById(getId("qt_item_plate_func"));//扩展功能
			holder.qt_item_img_func   			= (ImageView)convertView.findViewById(getId("qt_item_img_func"));//扩展功能图标
			holder.qt_item_img_func_flag  	    = (ImageView)convertView.findViewById(getId("qt_item_img_func_flag"));//扩展功能标识
			convertView.setTag(holder);
			
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		if(mObjects != null && position < mObjects.size()) 
		{	
			FindModel findModel = (FindModel) mObjects.get(position);
			// The fallback icon name is built from the id, for example id "2" gives
			// qt_icon_find_2. A remote link takes priority, and a missing drawable (id 0) leaves
			// the icon unchanged.
			int resId = getDrawableId("qt_icon_find_"+findModel.getId());
			if(!StringUtils.isNull(findModel.getLink())){
				ImageLoader.getInstance().displayImage(findModel.getLink(), holder.qt_item_img_icon,
						circularOptions);
			}else{
				if(resId > 0){
					holder.qt_item_img_icon.setImageResource(resId);
				}
			}
			
			//--------------扩展功能
			if("1".equals(findModel.getId())){
				LogDebugger.info(TAG, "ccnum "+ccnum);
				// The badge shows only when there is a positive count and both the id and the
				// avatar are stored. For example, ccnum 3 with an empty ccface stays hidden.
				if(ccnum > 0 && !StringUtils.isNull(ccid) && !StringUtils.isNull(ccface)){
					holder.qt_item_plate_func.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(ccface, holder.qt_item_img_func,
							circularOptions);
					holder.qt_item_img_func_flag.setVisibility(View.VISIBLE);
				}else{
					holder.qt_item_plate_func.setVisibility(View.GONE);
				}
				holder.qt_item_txt_dec.setVisibility(View.GONE);
			}else if("4".equals(findModel.getId())){
				//推广功能
				holder.qt_item_plate_func.setVisibility(View.GONE);
				holder.qt_item_txt_dec.setVisibility(View.VISIBLE);
				
				// For the promotion row, text and colour are set only for "1" and "2"; any other
				// value leaves the previous text.
				if("1".equals(c2cIsTui)){
					//已参与
					holder.qt_item_txt_dec.setText(getStringId("qt_string_c2c_joined"));
					holder.qt_item_txt_dec.setTextColor(mContext.getResources().getColor(getColorId("qt_color_red")));
				}else if("2".equals(c2cIsTui)){
					//未参与
					holder.qt_item_txt_dec.setText(getStringId("qt_string_c2c_unjoin"));
					holder.qt_item_txt_dec.setTextColor(mContext.getResources().getColor(getColorId("qt_color_subtext")));
				}
			}else{
				holder.qt_item_plate_func.setVisibility(View.GONE);
				holder.qt_item_txt_dec.setVisibility(View.GONE);
			}
			
			// Concatenation turns a null name into the text "null" instead of throwing.
			holder.qt_item_txt_name.setText(findModel.getName()+"");
		}
		return convertView;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position counts header views, so with one header a tap at position 3 maps to
		// mObjects index 2.
		int headerViewsCount = getListView().getHeaderViewsCount();// Header总数
		if(mObjects != null &&  (position-headerViewsCount)< mObjects.size()){
			FindModel findModel = (FindModel) mObjects.get(position- headerViewsCount);
			if("1".equals(findModel.getId())){
				
				// The unread count is cleared before the consultation list opens, so the badge is
				// gone on return.
				resetCCDate();
				
				Intent intent = new Intent(mContext, QTCCListActivity.class);
				intent.putExtra("title", findModel.getName());
				QTMainActivity.getInstance().startIntent("QTCCListActivity", intent);
				
			}else if("2".equals(findModel.getId())){
				Intent intent = new Intent(mContext, QTCaptureActivity.class);
				QTMainActivity.getInstance().startIntent("QTCaptureActivity", intent);
			}else if("3".equals(findModel.getId())){
				boolean readTag = SPUtil.getSP(mContext, "KEY_READ_CONTACTS_TAG", false);
				final String name = findModel.getName();
				// The contacts prompt is shown only once. The flag is stored only when the user
				// confirms, so dismissing the dialog shows it again on the next tap.
				if(readTag){
					Intent intent = new Intent(mContext, QTFindFriendListActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("title", name);
					QTMainActivity.getInstance().startIntent("QTFindFriendListActivity", intent);
				}else{
					//第一次进入，弹出提示
					showAlertDialog(
							getString(getStringId("qt_string_info")),
							getString(getStringId("qt_string_info_content")), 
							new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SPUtil.setSP(mContext, "KEY_READ_CONTACTS_TAG", true);
							Intent intent = new Intent(mContext, QTFindFriendListActivity.class);
							intent.putExtra("type", 0);
							intent.putExtra("title", name);
							QTMainActivity.getInstance().startIntent("QTInviteFriendListActivity", intent);
						}
					});
				}
			}else if("4".equals(findModel.getId())){
				//开启推广功能
				this.setUpdateSome(true);
				ObtaVan.qt_showC2CDialog(this, true);
			}
		}
	}
	
	class ViewHolder
	{
		ImageView  qt_item_img_icon;
		TextView   qt_item_txt_name;
		TextView   qt_item_txt_dec;

		RelativeLayout     qt_item_plate_func;
		ImageView  qt_item_img_func;
		ImageView  qt_item_img_func_flag;
	}
	
	@Override
	public void onRefreshTopbar() {
		LoginInfoModel infoModel = ObtaVan.getLoginInfo(mContext);
		setTopbarImgFace(infoModel.getUserface()+"");
		setTopbarFunc();
		String topName = getString(getStringId("qt_string_name"))+":"
				+infoModel.getUsername();
		String topId = getString(getStringId("qt_string_QTID"))+":"
				+infoModel.getUserid();
		
		// The default title is "name:username" and the subtitle "QTID:userid". Either one is
		// replaced by a skin string when that resource exists (id not 0) and is non-empty.
		int topNameId = getStringId("qt_string_skin_home_title");
		int topIdId = getStringId("qt_string_skin_home_subtitle");
		if(topNameId != 0 && !StringUtils.isNull(getString(topNameId))){
			topName = getString(topNameId);
		}
		if(topIdId != 0 && !StringUtils.isNull(getString(topIdId))){
			topId = getString(topIdId);
		}
		setTopbarTitle2(topName, topId);
	}
	
	/**
	 * 更新用户数据
	 */
	@Override
	public void onUpdateSomeData() {
		super.onUpdateSomeData();
		updateUI();
		
	}
	/**
	 * Reloads the counters before REFRESH_LIST so the rebuilt rows read the fresh values.
	 */
	public void updateUI() {
		super.updateUI();
		updateCCDate();

		sendMessage(REFRESH_LIST);
	}
	
	public void updateCCDate(){
		ccnum = SPUtil.getSP(this, "KEY_MSG_CC_NUM", 0);
		ccid = SPUtil.getSP(this, "KEY_MSG_CC_ID", "");
		ccface	= SPUtil.getSP(this, "KEY_MSG_CC_USER_FACE", "");
		
		//动态设置
		c2cIsTui = SPUtil.getSP(this, "qt_user_istui", "0");
	}
	
	/**
	 * Clears the count both in memory and in preferences; otherwise the next updateCCDate would
	 * bring the badge back. The broadcast then tells other screens to update.
	 */
	public void resetCCDate(){
		
		ccnum = 0;
		SPUtil.setSP(this, "KEY_MSG_CC_NUM", 0);
		
		sendBroadcastUpdateUI();
	}
}
