/*
 * Shows one user's profile card and the actions allowed on it. onCreate reads the target uid from
 * the intent and the logged-in user's id. onPrepareData fetches the profile once with an encrypted
 * POST, and the response is decrypted into mUserModel. The REFRESH message then has onRefresh
 * rebuild the face, sex, age, constellation, rank, motto and tag views, and it queues
 * REFRESH_TOPBAR for the title bar. Most choices hinge on myUid matching the profile's user id:
 * your own card gets sharing, a motto row and a settings entry, while another user's card gets
 * hello, invite or delete actions by friend state. Tapping the face goes through the handler and
 * swaps between the avatar and a 2D code bitmap that is built on first use and cached in dcodeImg.
 */
package com.obtavan.gamesdk.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTMyQusListActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.RankConfigModel;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DCodeUtils;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.RandomUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;

/**
 * 用户档案
 */
public class QTUserInfoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Handled in onHandleMessage. Both a face tap and an action2 tap with PK off send it, so both
	 * toggle the same image.
	 */
	public static final int SHOW_FACE_OR_DCODE = 1000;
	private LinearLayout qt_user_plate_tools,qt_user_plate_content,qt_user_plate_sex,qt_user_plate_mine,qt_user_plate_mine_dcode;
	private ImageView qt_user_img_face,qt_user_img_sex,qt_user_img_action1,qt_user_img_action2,qt_user_img_action3;
	private TextView qt_user_txt_age,qt_user_txt_constellation,qt_user_txt_relation;
	
	//标签
	private TextView qt_card_txt_tag1,qt_card_txt_tag2,qt_card_txt_tag3,qt_card_txt_tag4,qt_card_txt_tag5,qt_card_txt_tag6;
	
	private Button qt_btn_logout;

	private String title = "";
	private String uid = "";// 拉取信息的用户id
	/**
	 * Null until getUserInfo's response is bound. onRefresh, onRefreshTopbar and the face toggle
	 * check for null before reading it.
	 */
	UserModel mUserModel;
	private String myUid = "";//当前登录账户的uid
	/**
	 * Cached 2D code bitmap, built on the first switch away from the avatar and reused after that,
	 * so later taps skip re-encoding.
	 */
	private Bitmap dcodeImg;
	
	@Override
	protected void onHandleMessage(Message msg) {
		// Only SHOW_FACE_OR_DCODE is handled here, and any other message code is ignored.
		switch(msg.what){
		case SHOW_FACE_OR_DCODE:
			// Returning before flipping isface keeps the flag in step with the image while no
			// profile has arrived yet.
			if(mUserModel==null){
				return;
			}
			
			// isface starts true with the avatar showing, so taps 1, 2 and 3 show the code, the
			// avatar and the code again.
			isface = !isface;
			if(isface){
				ImageLoader.getInstance().displayImage(mUserModel.getFace_url(), qt_user_img_face,circularOptions);
			}else{
				if(dcodeImg==null){
					try{
						// The channel defaults to the market code, and a non-empty custom u-code
						// replaces it. The share handler uses the same rule, so the code and the
						// shared link carry the same user page URL.
						String channel = ManifestUtil.getMarketCode(this);
						String custom = ManifestUtil.getUCode(mContext);
						if(!StringUtils.isNull(custom)){
							channel = custom;
						}
						String gameid = Config.getAPPID(this);
						String url = RequestConstant.getUserUrl(gameid, channel, mUserModel.getUserid());
						// The size comes from the face view's current width and height, so the
						// bitmap matches the view as laid out at the first tap.
						dcodeImg = DCodeUtils.Create2DCode(url, qt_user_img_face.getWidth(), qt_user_img_face.getHeight());
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// If building failed, dcodeImg stays null and the view keeps the avatar while
				// isface is false, so the next tap reloads the avatar.
				if(dcodeImg!=null){
					qt_user_img_face.setImageBitmap(dcodeImg);
				}
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 全屏显示
		isFullActivity = true;
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			// The profile to load. It is sent to the server in getUserInfo and passed on to the
			// question list and PK actions.
			uid = mIntent.getStringExtra("uid");
		}
		// Compared with mUserModel's user id in onRefresh, onRefreshTopbar and onUpdateSomeData to
		// pick own-profile behaviour.
		myUid = ObtaVan.getLoginInfo(mContext).getUserid();
	}

	@Override
	protected void init() {
		super.init();

		qt_user_plate_tools = (LinearLayout) rootView.findViewById(getId("qt_user_plate_tools"));
		
		qt_user_img_face = (ImageView) rootView.findViewById(getId("qt_user_img_face"));
		qt_user_img_action1 = (ImageView) rootView.findViewById(getId("qt_user_img_action1"));
		qt_user_img_action2 = (ImageView) rootView.findViewById(getId("qt_user_img_action2"));
		//根据PK开关设置图标
		if(canPk){
			qt_user_img_action2.setImageResource(getDrawableId("qt_icon_card_action2"));
		}else{
			qt_user_img_action2.setImageResource(getDrawableId("qt_icon_dcode"));
		}
		qt_user_img_action3 = (ImageView) rootView.findViewById(getId("qt_user_img_action3"));
	
		
		qt_user_plate_sex = (LinearLayout) rootView.findViewById(getId("qt_user_plate_sex"));
		qt_user_img_sex = (ImageView) rootView.findViewById(getId("qt_user_img_sex"));
		qt_user_txt_age = (TextView) rootView.findViewById(getId("qt_user_txt_age"));
		qt_user_txt_constellation = (TextView) rootView.findViewById(getId("qt_user_txt_constellation"));
		
		qt_user_plate_content = (LinearLayout) rootView.findViewById(getId("qt_user_plate_content"));
		qt_user_plate_mine = (LinearLayout) rootView.findViewById(getId("qt_user_plate_mine"));
		
		qt_user_plate_mine_dcode = (LinearLayout) rootView.findViewById(getId("qt_user_plate_mine_dcode"));
		
		qt_btn_logout = (Button) rootView.findViewById(getId("qt_btn_logout"));
		
		qt_user_img_action1.setOnClickListener(this);
		qt_user_img_action2.setOnClickListener(this);
		qt_user_img_face.setOnClickListener(this);
		
		qt_user_plate_mine_dcode.setOnClickListener(this);
		qt_btn_logout.setOnClickListener(this);
		// The logout button is hidden from the start, so its onClick branch runs only if the view
		// is shown by other means.
		qt_btn_logout.setVisibility(View.GONE);
		//与本人的关系（朋友 陌生人）
		qt_user_txt_relation = (TextView) rootView.findViewById(getId("qt_user_txt_relation"));
		
		//初始化标签
		qt_card_txt_tag1 = (TextView) rootView.findViewById(getId("qt_card_txt_tag1"));
		qt_card_txt_tag2 = (TextView) rootView.findViewById(getId("qt_card_txt_tag2"));
		qt_card_txt_tag3 = (TextView) rootView.findViewById(getId("qt_card_txt_tag3"));
		qt_card_txt_tag4 = (TextView) rootView.findViewById(getId("qt_card_txt_tag4"));
		qt_card_txt_tag5 = (TextView) rootView.findViewById(getId("qt_card_txt_tag5"));
		qt_card_txt_tag6 = (TextView) rootView.findViewById(getId("qt_card_txt_tag6"));
	}

	@Override
	public void onRefresh() {
		if (mUserModel != null) {
			LogDebugger.info(TAG, "" + mUserModel.getFace_url());
			// Kept in the field for onRefreshTopbar, which runs only after the REFRESH_TOPBAR
			// message sent at the end of this method.
			title = getString(getStringId("qt_string_user_info_title"));
			
			ImageLoader.getInstance().displayImage(mUserModel.getFace_url(), qt_user_img_face,circularOptions);
			
			//判断是否为自己的信息
			if(myUid.equals(mUserModel.getUserid())){
				//是我自己
				qt_user_txt_relation.setVisibility(View.VISIBLE);
				qt_user_txt_relation.setText(getString(getStringId("qt_string_share_card2wx")));
				qt_user_txt_relation.setTextColor(mContext.getResources().getColor(getColorId("qt_color_red")));
				// The share text falls back from the profile's stxt to its nickname when stxt is
				// empty. The link is the same user page URL that the 2D code encodes.
				qt_user_txt_relation.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						String ucode = ManifestUtil.getMarketCode(mContext);
						String custom = ManifestUtil.getUCode(mContext);
						if (!StringUtils.isNull(custom)) {
							ucode = custom;
						}
						String gameid = Config.getAPPID(mContext);
						String url = RequestConstant.getUserUrl(gameid, ucode, mUserModel.getUserid());
						String txt = mUserModel.getStxt();
						if(StringUtils.isNull(txt)){
							txt = mUserModel.getNickname();
						}
						popSharePlate(mUserModel.getNickname()+"", txt, "", null, url);
					}
				});
				// The tools plate holding action3 is hidden on your own card, so hello and invite
				// cannot target yourself.
				qt_user_plate_tools.setVisibility(View.GONE);
			}else{
				//好友或陌生人
				qt_user_plate_tools.setVisibility(View.VISIBLE);
				// Tags action3 with the intent's uid rather than mUserModel's id, and both click
				// handlers read the id back from the tag.
				qt_user_img_action3.setTag(uid);
				
				// Only "1" counts as a friend. Any other value, including null, takes the stranger
				// branch with the invite action.
				if("1".equals(mUserModel.getIs_friend())){
					qt_user_txt_relation.setVisibility(View.VISIBLE);
					qt_user_txt_relation.setText(getString(getStringId("qt_string_isfriended")));//已经是好友
					qt_user_img_action3.setImageResource(getDrawableId("qt_icon_card_action4"));
					qt_user_img_action3.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							String uid = (String) v.getTag();
							doSayHello(uid);
						}
					});
				}else{
					qt_user_txt_relation.setVisibility(View.VISIBLE);
					qt_user_txt_relation.setText(getString(getStringId("qt_string_isstranger")));//这还是陌生人
					qt_user_img_action3.setImageResource(getDrawableId("qt_icon_card_action3"));
					qt_user_img_action3.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							String uid = (String) v.getTag();
							doInviteFriend(uid);
						}
					});
				}
			}
			
			// A sex of "0" shows the male images, and every other value, null included, shows the
			// female ones.
			if("0".equals(mUserModel.getSex())){
				//男
				qt_user_plate_sex.setBackgroundResource(getDrawableId("qt_icon_sex_bg_man"));
				qt_user_img_sex.setImageResource(getDrawableId("qt_icon_sex_man"));
			}else{
				//女
				qt_user_plate_sex.setBackgroundResource(getDrawableId("qt_icon_sex_bg_woman"));
				qt_user_img_sex.setImageResource(getDrawableId("qt_icon_sex_woman"));
			}
			qt_user_txt_age.setText("");

			//根据生日计算星座和年龄
			long birthday_seconds = StringUtils.str2Long(mUserModel.getBirthday(), 0);
			if(birthday_seconds>0){
				Calendar calendar = Calendar.getInstance();
				int currentYear = calendar.get(Calendar.YEAR);
				// Converts seconds to milliseconds, e.g. 946684800 becomes 946684800000.
				calendar.setTimeInMillis(birthday_seconds*1000);
				String[] constellations = mContext.getResources().getStringArray(ResourceUtil.getArrayId(mContext, "qt_arrays_constellation"));
				String constellation = DateFormatUtils.date2Constellation(calendar, constellations);
				qt_user_txt_constellation.setText(constellation);
				// Subtracts only the years and ignores month and day, so a birthday in December
				// 2000 gives 24 in January 2024. A future birth year gives a negative age, which
				// is not shown.
				int age = currentYear - calendar.get(Calendar.YEAR);
				if(age>=0){
					qt_user_txt_age.setText(age+"");
				}
			}
			//动态添加控件条目
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Params for 1-pixel-high divider lines placed between the rows.
			LinearLayout.LayoutParams paramLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);			
			if(qt_user_plate_content!=null){
				// Clearing the plate first keeps repeated refreshes, such as a refetch after
				// settings, from stacking duplicate rows.
				qt_user_plate_content.removeAllViews();
			}

			String title = getString(getStringId("qt_string_user_info_name"));
			String txt = mUserModel.getNickname() + "(" + mUserModel.getUserid() + ")";
			qt_user_plate_content.addView(getItemTextView(title, txt), param);
			
			View theLine = mLayoutInflater.inflate(getLayoutId("qt_divider"), null, false);
			qt_user_plate_content.addView(theLine, paramLine);
			
			//排名
			String titleRank = getString(getStringId("qt_string_user_info_rank"));
			String rank = mUserModel.getRank();
			// rank holds JSON with place and score fields, and each is read out separately.
			String rank_place = JsonUtils.getValue(rank, "place");
			String rank_score = JsonUtils.getValue(rank, "score");
			String txtTop = String.format(getString(getStringId("qt_string_user_info_rank1")), rank_place);
			// An empty place or a place of "0" shows the no-rank text instead of the formatted
			// place.
			if(StringUtils.isNull(rank_place)||"0".equals(rank_place)){
				txtTop = getString(getStringId("qt_string_user_info_rank1_null"));
			}
			
			String tip = getString(getStringId("qt_string_tip_score"));
			String txtBottom = tip + rank_score;
			// When SDK config exists and conf3 parses to a non-empty list, the first entry's unit
			// replaces the score tip label. For example, unit "Gold" and score 120 give
			// "Gold:120".
			if(ObtaVan.getSdkConfig(this)!=null){
				//获取单位
				ArrayList<RankConfigModel> rankConfigList = (ArrayList<RankConfigModel>) JsonUtils.bindDataList(ObtaVan.getSdkConfig(this).getConf3(), RankConfigModel.class);
				if(rankConfigList!=null&&rankConfigList.size()>0){
					String unitstr = rankConfigList.get(0).getUnit();
					txtBottom = unitstr + ":" + rank_score;
				}
			}
			
			qt_user_plate_content.addView(getItemTextView(titleRank, txtTop,txtBottom), param);
			
			View theLine2 = mLayoutInflater.inflate(getLayoutId("qt_divider"), null, false);
			qt_user_plate_content.addView(theLine2, paramLine);
			
			//口号 （只有自己才能看到）
			if(myUid.equals(mUserModel.getUserid())){
				qt_user_plate_mine.setVisibility(View.VISIBLE);
				String titleMine = getString(getStringId("qt_string_signal_mine"));
				String mine = mUserModel.getCode();
				qt_user_plate_content.addView(getItemTextView(titleMine, mine), param);
			}else{
				qt_user_plate_mine.setVisibility(View.GONE);
			}
			
			View theLine3 = mLayoutInflater.inflate(getLayoutId("qt_divider"), null, false);
			qt_user_plate_content.addView(theLine3, paramLine);
			
			String tags = mUserModel.getTags();//格式：json数组
			//解析tags（先隐藏上次加载的标签）
			for(TextView tagView : new TextView[]{qt_card_txt_tag1,qt_card_txt_tag2,qt_card_txt_tag3,qt_card_txt_tag4,qt_card_txt_tag5,qt_card_txt_tag6}){
				tagView.setVisibility(View.GONE);
			}
			try {
				JSONArray jsArr = new JSONArray(tags);
				int len = jsArr.length();
				// Index i fills slot i+1, and indices beyond 5 are ignored. A blank entry leaves
				// its slot hidden instead of moving later tags forward.
				for(int i=0;i<len;i++){
					String tagName = jsArr.getString(i);
					if(!StringUtils.isNull(tagName)){
						//用户显示随机背景
						int bgNo = RandomUtil.getRandomNum(6)+1;
						//设置标签
						if(i==0){
							qt_card_txt_tag1.setVisibility(View.VISIBLE);
							qt_card_txt_tag1.setText(" "+tagName+" ");
							qt_card_txt_tag1.setBackgroundResource(getDrawableId("qt_icon_tagbg"+bgNo));
						}else if(i==1){
							qt_card_txt_tag2.setVisibility(View.VISIBLE);
							qt_card_txt_tag2.setText(" "+tagName+" ");
							qt_card_txt_tag2.setBackgroundResource(getDrawableId("qt_icon_tagbg"+bgNo));
						}else if(i==2){
							qt_card_txt_tag3.setVisibility(View.VISIBLE);
							qt_card_txt_tag3.setText(" "+tagName+" ");
							qt_card_txt_tag3.setBackgroundResource(getDrawableId("qt_icon_tagbg"+bgNo));
						}else if(i==3){
							qt_card_txt_tag4.setVisibility(View.VISIBLE);
							qt_card_txt_tag4.setText(" "+tagName+" ");
							qt_card_txt_tag4.setBackgroundResource(getDrawableId("qt_icon_tagbg"+bgNo));
						}else if(i==4){
							qt_card_txt_tag5.setVisibility(View.VISIBLE);
							qt_card_txt_tag5.setText(" "+tagName+" ");
							qt_card_txt_tag5.setBackgroundResource(getDrawableId("qt_icon_tagbg"+bgNo));
						}else if(i==5){
							qt_card_txt_tag6.setVisibility(View.VISIBLE);
							qt_card_txt_tag6.setText(" "+tagName+" ");
							qt_card_txt_tag6.setBackgroundResource(getDrawableId("qt_icon_tagbg"+bgNo));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Queues the topbar refresh, which reads the title and mUserModel set above.
			sendMessage(REFRESH_TOPBAR);// 刷新标题栏
		}
	}

	/**
	 * Builds a two-text row from the normal item layout, used for the name and motto rows.
	 */
	public View getItemTextView(String txt1,String txt2){
		View namelayout = mLayoutInflater.inflate(getLayoutId("qt_txt_item_normal"), null, false);
		TextView tv_name = (TextView) namelayout.findViewById(getId("qt_txt_item_1"));
		TextView tv_desc = (TextView) namelayout.findViewById(getId("qt_txt_item_2"));
		tv_name.setText(txt1);
		tv_desc.setText(txt2);
		return namelayout;
	}
	/**
	 * Three-text variant used only for the rank row, with the place text and score text below the
	 * title.
	 */
	public View getItemTextView(String txt1,String txt2,String txt3){
		View namelayout = mLayoutInflater.inflate(getLayoutId("qt_txt_item_normal2"), null, false);
		TextView tv_name = (TextView) namelayout.findViewById(getId("qt_txt_item_1"));
		TextView tv_desc = (TextView) namelayout.findViewById(getId("qt_txt_item_2"));
		TextView tv_desc2 = (TextView) namelayout.findViewById(getId("qt_txt_item_3"));
		tv_name.setText(txt1);
		tv_desc.setText(txt2);
		tv_desc2.setText(txt3);
		return namelayout;
	}
	
	@Override
	public void onPrepareData() {
		if (mUserModel != null) {
			return;
		}
		getUserInfo();
	}

	/**
	 * 获取用户资料
	 */
	public void getUserInfo() {
		sendMessage(SHOW_PROGRESS);// 显示进度
		// The request body is "uid=" plus the target id, 3DES-encrypted with Config.RANDOM_KEY. If
		// encryption throws, des stays empty and the request is still sent.
		String params = "uid=" + uid;
		String des = "";
		try {
			des = DESUtil.des3encrypt(params,Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		doAsync(new QTPostRequest(RequestConstant.getUserInfoUrl(), des) {
			@Override
			protected void onSuccess(Map dataMap) {
				// The response's data field is encrypted with the same key. It is decrypted and
				// bound to UserModel before REFRESH. Empty data sends no REFRESH and keeps the
				// previous model.
				String data = (String) dataMap.get("data");
				if (!StringUtils.isNull(data)) {
					String jsonStr = "";
					try {
						jsonStr = DESUtil.des3decrypt(data,Config.RANDOM_KEY);
					} catch (Exception e) {
					}
					mUserModel = (UserModel) JsonUtils.bindData(jsonStr,UserModel.class);
					sendMessage(REFRESH);// 刷新界面
				}
				// The progress indicator is removed on both the success and failure paths.
				sendMessage(REMOVE_PROGRESS);// 隐藏进度
			}

			@Override
			protected void onFailure(Map dataMap) {
				if (dataMap != null && dataMap.get("msg") != null) {
					ToastUtil.showToast(mContext,dataMap.get("msg") + "");
				} else {
					ToastUtil.showToast(mContext,ResourceUtil.getStringId(mContext,"qt_string_request_failure"));
				}
				sendMessage(REMOVE_PROGRESS);
			}
		});
	}

	@Override
	public void onRefreshTopbar() {
		// Called via REFRESH_TOPBAR. With no model loaded it sets only the back button and title.
		setTopbarImgBack();
		setTopbarTitle(title);
		if(mUserModel!=null){
			if(myUid.equals(mUserModel.getUserid())){
				//是我自己
				setTopbarFunc(getString(getStringId("qt_string_user_setting")), new OnClickListener(){
					@Override
					public void onClick(View v) {
						// updateSomeFlag is BaseActivity state, set before opening settings.
						// onUpdateSomeData below is where this screen refetches its own profile.
						updateSomeFlag = true;
						Intent intent = new Intent(QTUserInfoActivity.this,QTUserSettingActivity.class);
						intent.putExtra("user", mUserModel);
						// Starts the settings screen through the main activity when an instance
						// exists, and otherwise starts it directly.
						if(QTMainActivity.getInstance()!=null){
							QTMainActivity.getInstance().startFullIntent(intent);
						}else{
							startActivity(intent);
						}
						
					}});
			}else{
				//是我的伙伴
				if("1".equals(mUserModel.getIs_friend())){
					setTopbarFunc(getString(getStringId("qt_string_menu_remove")), new OnClickListener(){
						@Override
						public void onClick(View v) {
							String title = getString(getStringId("qt_string_pls_confirm"));
							String tip = getString(getStringId("qt_string_delete_friend_tip"));
							tip = String.format(tip, mUserModel.getNickname());
							// Deletion waits for confirmation in the alert dialog, whose message
							// is formatted with the friend's nickname.
							showAlertDialog(title, tip, new OnClickListener(){
								@Override
								public void onClick(View v) {
									doDeleteFriend(mUserModel.getUserid());
								}});
						}});
				}
			}
		}
	}

	@Override
	public void onUpdateSomeData() {
		super.onUpdateSomeData();
		if(mUserModel!=null&&myUid.equals(mUserModel.getUserid())){
			getUserInfo();
		}
	}

	@Override
	public void onClick(View v) {
		// Resource ids are resolved at runtime by name through getId, so dispatch compares with if
		// branches instead of a switch on constants.
		int id = v.getId();
		if (id == getId("qt_user_img_action1")) {
			Intent intent = new Intent(this,QTMyQusListActivity.class);
			// Concatenating with "" turns a null uid into the text "null" instead of a null extra.
			intent.putExtra("uid", uid + "");
			startActivity(intent);
		} else if (id == getId("qt_user_img_face")) {
			sendMessage(SHOW_FACE_OR_DCODE);
		} else if (id == getId("qt_user_img_action2")) {
			if(canPk){
				//全面开启
				doShowPK(uid, "");
			}else{
				sendMessage(SHOW_FACE_OR_DCODE);
			}
			
		} else if (id == getId("qt_user_plate_mine_dcode")) {
			Intent intent = new Intent(this,QTUserDcodeActivity.class);
			// Passes the current model to the code screen, and the model is still null if the
			// profile hasn't loaded.
			intent.putExtra("user", mUserModel);
			startActivity(intent);
		} else if (id == getId("qt_btn_logout")) {
			ObtaVan.qt_logout(this, null);
			if(QTMainActivity.getInstance()!=null){
				QTMainActivity.getInstance().doClose();
			}
			finish();
		}
	}

	/**
	 * Follows the same encrypt-then-post pattern as getUserInfo with an fid parameter. On success
	 * it shows a toast and closes this screen.
	 */
	protected void doDeleteFriend(String fid) {
		if (StringUtils.isNull(fid)) {
			// An empty friend id only shows this literal toast and sends nothing.
			ToastUtil.showToast(mContext, "fid == null");
			return;
		}
		String params = "fid=" + fid;
		String des = "";
		try {
			des = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMessage(SHOW_PROGRESS);
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getFriendDeleteUrl(), des) {
			@Override
			protected void onSuccess(Map dataMap) {
				if (dataMap != null && dataMap.get("msg") != null) {
					ToastUtil.showToast(mContext, dataMap.get("msg") + "");
				} else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
				}
				sendMessage(REMOVE_PROGRESS);
				finish();
			}

			@Override
			protected void onFailure(Map dataMap) {
				sendMessage(REMOVE_PROGRESS);
				if (dataMap != null && dataMap.get("msg") != null) {
					ToastUtil.showToast(mContext, dataMap.get("msg") + "");
				} else {
					ToastUtil.showToast(mContext,ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}
		});
	}

	/** 邀请 **/
	@Override
	protected void doInviteFriend(String fid) {
		if (StringUtils.isNull(fid)) {
			ToastUtil.showToast(mContext, "fid == null");
			return;
		}
		String params = "fid=" + fid;
		String des = "";
		try {
			des = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMessage(SHOW_PROGRESS);
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getFriendRequestUrl(), des) {
			@Override
			protected void onSuccess(Map dataMap) {
				if (dataMap != null && dataMap.get("msg") != null) {
					ToastUtil.showToast(mContext, dataMap.get("msg") + "");
				} else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_invite_success"));
				}
				sendMessage(REMOVE_PROGRESS);
			}

			@Override
			protected void onFailure(Map dataMap) {
				sendMessage(REMOVE_PROGRESS);
				if (dataMap != null && dataMap.get("msg") != null) {
					ToastUtil.showToast(mContext, dataMap.get("msg") + "");
				} else {
					ToastUtil.showToast(mContext,ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}
		});
	}
	
	/**
	 * True while the avatar is showing. It is flipped only in onHandleMessage.
	 */
	boolean isface = true;
}
