/*
 * Shows a pull-to-refresh, swipeable list of users loaded from the friend-list endpoint, and lets
 * the user accept, invite or delete each entry. onPrepareData posts a request, decrypts the
 * returned "data" string and binds it into mEntries as UserModel objects, then sends REFRESH so
 * the base class draws rows through getItemView. Row buttons post encrypted "fid=<userid>" bodies
 * asynchronously, and each callback reports through a toast and drives the UI with sendMessage.
 * MSG_DELETE_SUCCESS is handled in onHandleMessage. The invitedIds and confirmIds strings remember
 * which users were acted on, so that redrawn rows show a disabled button.
 */
package com.obtavan.gamesdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshSwipListActivity;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.swiplistview.QTSwipeListView;

import java.util.ArrayList;
import java.util.Map;

public class QTInviteListActivity extends BasePullToRefreshSwipListActivity{

	/**
	 * Users already invited in this activity instance, kept as '#'-delimited ids. The leading "#"
	 * lets lookups search for "#id#", so id 12 never matches inside 112. After inviting 7 and 12
	 * the value is "#7#12#".
	 */
	String invitedIds = "#";
	/**
	 * Same format as invitedIds, for users whose request was accepted. It grows in the accept
	 * callback and is checked when rows of type "0" are drawn.
	 */
	String confirmIds = "#";

	/**
	 * The message what code sent by the delete callback, whose obj carries the removed row's
	 * position as a string.
	 */
	public final int MSG_DELETE_SUCCESS = 2000;
	
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_DELETE_SUCCESS:
			// The position arrives as text, so "3" becomes 3. A non-numeric value gives -1, which
			// skips the removal but still refreshes.
			int pos = StringUtils.str2Int(((String)msg.obj), -1);
			if (pos>=0) {
				((QTSwipeListView)getListView()).closeOpenedItems();
				mObjects.remove(pos);
			}
			// REFRESH_LIST is sent even when pos was invalid, so the list always redraws after a
			// delete callback.
			sendMessage(REFRESH_LIST);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	}

	/**
	 * Sets how far a row may swipe: ObtaVan.layoutW minus 80dp minus the sidebar width. In any
	 * orientation other than "portrait" the qt_tab_height dimension is subtracted too. With
	 * layoutW 1080, 80dp as 240px and a 120px sidebar, the portrait offset is 720. The list's item
	 * click listener is then cleared.
	 */
	@Override
	protected void init(){
		super.init();
		
		int sidebarW = (int)getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_sidrbar_width"));
		if(ObtaVan.QTScreenOrientation.equals("portrait")){
			((QTSwipeListView)getListView()).setOffsetLeft(ObtaVan.layoutW - convertDpToPixel(80) - sidebarW);
		}else
		{
			int portrait_mini_w = (int)getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_tab_height"));
			((QTSwipeListView)getListView()).setOffsetLeft(ObtaVan.layoutW - convertDpToPixel(80) - sidebarW -portrait_mini_w);
		}

		((QTSwipeListView)getListView()).setOnItemClickListener(null);
	}

	@Override
	public void onRefreshTopbar() {
		// The top bar shows a back button and the "qt_string_new_friend" title.
		setTopbarImgBack();
		setTopbarTitle(getString(getStringId("qt_string_new_friend")));
	}


	@Override
	protected boolean isSameObj(Object _new, Object old) {
		// Two entries are the same when their user ids are equal. The new entry's getUserid must
		// be non-null, or equals throws.
		return ((UserModel)_new).getUserid().equals(((UserModel)old).getUserid());
	}
	

	@Override
	public void onPrepareData() {
		// A response whose "data" is null or empty leaves mEntries untouched and sends no REFRESH.
		Request task = new Request(this,RequestConstant.getfriendRListUrl(),"post",""){

			@Override
			protected void onSuccess(Map<String, Object> data) {
				String _data = (String) data.get("data");
				if(!StringUtils.isNull(_data)){
					
					String decrypt = "";
					try {
						// A decryption failure is swallowed, and decrypt stays "" before being
						// passed to bindDataList.
						decrypt = DESUtil.des3decrypt(_data,Config.RANDOM_KEY);
					} catch (Exception e) {
					}
					if(mEntries!=null){
						mEntries.clear();
					}
					mEntries = (ArrayList<Object>)JsonUtils.bindDataList(decrypt, UserModel.class);
					// A null bind result becomes an empty list, so the refresh that follows always
					// sees a non-null mEntries.
					if(mEntries == null ){
						mEntries = new ArrayList<Object>(1);
					}
					sendMessage(REFRESH);
				}
			}
		};
		doAsync(task);
	}
	
	/**
	 * Posts a neglect request for the user at position. On success the row is removed through
	 * MSG_DELETE_SUCCESS. Both outcomes clear the progress indicator.
	 */
	final void deleteItem(final int position){
		// A missing list or an out-of-range position returns before SHOW_PROGRESS, so no progress
		// indicator is left without its REMOVE_PROGRESS.
		if(mObjects==null || position >= mObjects.size() || position < 0) return;
		sendMessage(SHOW_PROGRESS);
		final UserModel _model = (UserModel) mObjects.get(position);
		String uid = _model.getUserid();
		String param = "fid="+uid;
		String result = null;
		try {
			// The body is "fid=<userid>" encrypted. If encryption throws, an empty string is
			// posted instead.
			result = DESUtil.des3encrypt(param, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		QTPostRequest request = new QTPostRequest(RequestConstant.getFriendNeglectUrl(),result){

			@Override
			protected void onSuccess(Map data) {
				if(data != null && data.get("msg") !=null){
					// The toast shows the server's "msg" when present, otherwise a packaged
					// string. Every callback in this class follows the same pattern.
					ToastUtil.showToast(QTInviteListActivity.this, data.get("msg")+"");
				}else{
					ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_request_success"));
				}
				// The position travels as text and is parsed back in onHandleMessage.
				sendMessage(MSG_DELETE_SUCCESS, position+"");
				sendMessage(REMOVE_PROGRESS);
			}

			@Override
			protected void onFailure(Map data) {
				sendMessage(REMOVE_PROGRESS);
				if(data != null && data.get("msg") !=null){
					ToastUtil.showToast(QTInviteListActivity.this, data.get("msg")+"");
				}else{
					ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_request_failure"));
				}
			}
			
		};
		doAsync(request);
		
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Maps the clicked index past header rows: with one header, a click at 3 becomes entry 2.
		position -= getListView().getHeaderViewsCount(); // 获取被点击项在添加HeaderView之前的索引
		if(mObjects==null || position >= mObjects.size())return;
		mObjects.get(position);
	}
	
	
	/**
	 * Caches a row's child views, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView qt_img_item_icon;
		TextView qt_txt_item_title;
		TextView qt_txt_item_subtitle;
		Button qt_btn_item_func;
		TextView qt_txt_delete;
	}
 
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder h = null;
		 // A new row is inflated and tagged with a fresh holder. A recycled row reuses the holder
		 // stored in its tag.
		 if(convertView==null){
			 convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_friends"),null,false);
			 h = new ViewHolder();
			 convertView.setTag(h);
			 h.qt_img_item_icon = (ImageView) convertView.findViewById(getId("qt_img_item_icon"));
			 h.qt_txt_item_title = (TextView) convertView.findViewById(getId("qt_txt_item_title"));
			 h.qt_txt_item_subtitle = (TextView) convertView.findViewById(getId("qt_txt_item_subtitle"));
			 h.qt_btn_item_func = (Button) convertView.findViewById(getId("qt_btn_item_func"));
			 h.qt_txt_delete = (TextView) convertView.findViewById(getId("qt_txt_delete"));
		 }else{
			h = (ViewHolder) convertView.getTag();
		 }
		if(mObjects != null && position < mObjects.size()){
			final UserModel _model = (UserModel) mObjects.get(position);
			// The title is the localized nickname prefix followed by the user's nickname.
			String nickname = getString(ResourceUtil.getStringId(this, "qt_string_nickname_tip"));
			h.qt_txt_item_title.setText(nickname+""+_model.getNickname());
			h.qt_txt_item_subtitle.setText(_model.getReason()+"");
			ImageLoader.getInstance().displayImage(_model.getFace_url(), h.qt_img_item_icon, circularOptions);
			// The avatar's tag holds the user id, for use by mFaceClick.
			h.qt_img_item_icon.setTag(_model.getUserid()+"");
			h.qt_img_item_icon.setOnClickListener(mFaceClick);
			// The delete control carries the row position as a string. Its listener parses it and
			// asks for confirmation before calling deleteItem.
			h.qt_txt_delete.setTag(String.valueOf(position));
			h.qt_txt_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final int index = StringUtils.str2Int((String)v.getTag(),-1);
					if(index >= 0){
						String title = getString(getStringId("qt_string_info"));
						String content = getString(getStringId("qt_string_info_delete"));
						showAlertDialog(title, content, new OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteItem(index);
							}
						});
					}
				}
			});
			
			// The user type selects the button: "0" accept, "1" invite, "2" already friends,
			// anything else hidden.
			if("0".equals(_model.getType())){
				h.qt_btn_item_func.setVisibility(View.VISIBLE);
				// A "#id#" match in confirmIds means this user was accepted here, so the button
				// shows the accepted text and stops taking clicks.
				if(confirmIds.indexOf("#"+_model.getUserid()+"#") >= 0){
					h.qt_btn_item_func.setText(ResourceUtil.getStringId(this, "qt_string_accepted"));
					h.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg_unclickable"));
					h.qt_btn_item_func.setClickable(false);
				}
				else{
					h.qt_btn_item_func.setText(ResourceUtil.getStringId(this, "qt_string_accept"));
					h.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg"));
					// The user id is stored in the button's tag, and the listener reads it back
					// from the clicked view.
					h.qt_btn_item_func.setTag(_model.getUserid()+"");
					h.qt_btn_item_func.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							final String tag = (String) v.getTag();
							if(StringUtils.isNull(tag)){
								// An empty tag only raises a toast, and no request is sent.
								ToastUtil.showToast(QTInviteListActivity.this, "fid == null");
							}else{
								
								String param = "fid="+tag;
								String result = null;
								try {
									result = DESUtil.des3encrypt(param, Config.RANDOM_KEY);
								} catch (Exception e) {
									e.printStackTrace();
									result = "";
								}
								// Progress is shown only after the body is built, and each
								// callback below sends REMOVE_PROGRESS.
								sendMessage(SHOW_PROGRESS);
								QTPostRequest request = new QTPostRequest(RequestConstant.getFriendConfirmUrl(),result) {
									
									@Override
									protected void onSuccess(Map data) {
										// The id is recorded before REFRESH_LIST, so the redraw
										// shows this row as accepted and not clickable.
										confirmIds += tag+"#";
										 if(data != null && data.get("msg") !=null){
											ToastUtil.showToast(QTInviteListActivity.this, data.get("msg")+"");
									    }else{
										ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_invite_success"));
									    }
										sendMessage(REFRESH_LIST);
										sendMessage(REMOVE_PROGRESS);
									}
									
									@Override
									protected void onFailure(Map data) {
										sendMessage(REMOVE_PROGRESS);
										 if(data != null && data.get("msg") !=null){
											 ToastUtil.showToast(QTInviteListActivity.this, data.get("msg")+"");
									    }else{
											ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_request_failure"));
									    }
									}
								};
								QTRequestExecutor.doAsync(request);
							}
						}
					});
				}
			}
			else if("1".equals(_model.getType())){
				h.qt_btn_item_func.setVisibility(View.VISIBLE);
				// The same "#id#" lookup against invitedIds marks users already invited in this
				// session.
				if(invitedIds.indexOf("#"+_model.getUserid()+"#") >= 0){
					h.qt_btn_item_func.setText(ResourceUtil.getStringId(this, "qt_string_action_invited"));
					h.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg_unclickable"));
					h.qt_btn_item_func.setClickable(false);
				}
				else{
					h.qt_btn_item_func.setText(ResourceUtil.getStringId(this, "qt_string_invite"));
					h.qt_btn_item_func.setTag(_model.getUserid()+"");
					h.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg"));
					h.qt_btn_item_func.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							final String tag = (String) v.getTag();
							if(StringUtils.isNull(tag)){
								ToastUtil.showToast(QTInviteListActivity.this, "fid == null");
							}else{
								
								String param = "fid="+tag;
								String result = null;
								try {
									result = DESUtil.des3encrypt(param, Config.RANDOM_KEY);
								} catch (Exception e) {
									e.printStackTrace();
									result = "";
								}
								sendMessage(SHOW_PROGRESS);
								// Posts to the friend request endpoint with the same encrypted
								// "fid=<userid>" body as the accept button.
								QTPostRequest request = new QTPostRequest(RequestConstant.getFriendRequestUrl(),result) {
									
									@Override
									protected void onSuccess(Map data) {
										// The id is recorded before REFRESH_LIST, so the redrawn
										// row shows the invited text.
										invitedIds += tag+"#";
										 if(data != null && data.get("msg") !=null){
											ToastUtil.showToast(QTInviteListActivity.this, data.get("msg")+"");
									    }else{
									    ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_invite_success"));
				    				    }
										sendMessage(REFRESH_LIST);
										sendMessage(REMOVE_PROGRESS);
									}
									
									@Override
									protected void onFailure(Map data) {
										sendMessage(REMOVE_PROGRESS);
										if(data != null && data.get("msg") !=null){
											ToastUtil.showToast(QTInviteListActivity.this, data.get("msg")+"");
								        }else{
								    	ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_request_failure"));
								        }
									}
								};
								QTRequestExecutor.doAsync(request);
							}
						}
					});
				}
				
			}else if("2".equals(_model.getType())){
				// Already-friends rows get a fixed label and no click handling.
				h.qt_btn_item_func.setText(ResourceUtil.getStringId(this, "qt_string_isfriended"));
				h.qt_btn_item_func.setClickable(false);
			}
			else{ 
				// INVISIBLE hides the button but keeps its space in the row layout.
				h.qt_btn_item_func.setVisibility(View.INVISIBLE);
			}
		}
		 return convertView;
	}

}
