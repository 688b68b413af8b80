/*
 * Hosts the SDK's in-game panel as an ActivityGroup: a top bar, a container that embeds child
 * activities through a LocalActivityManager, and a bottom tab bar built from the SDK config.
 * onCreate logs in first when needed. getSdkConfigs and the Handler's config messages then feed
 * createTab, which opens the first tab through startTab and startIntent. Every page shown in the
 * container is pushed by id onto QTActivityIdManager's stack, which doBack and startTab pop and
 * doClose clears; pages set the shared top bar through the setTopbar* methods after
 * resetTopbarBarUI has cleared it. Badge counts live in SPUtil preferences and are redrawn when
 * the update broadcast arrives, and image picking and cropping chain through onActivityResult back
 * to a QTPickImgCB.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.find.QTFindPageActivity;
import com.obtavan.gamesdk.activity.friend.QTFriendsPageActivity;
import com.obtavan.gamesdk.activity.home.QTHomePageActivity;
import com.obtavan.gamesdk.activity.message.QTMsgSendActivity;
import com.obtavan.gamesdk.activity.message.QTMsgPageActivity;
import com.obtavan.gamesdk.activity.question.QTQusPageActivity;
import com.obtavan.gamesdk.activity.rank.QTRankPageActivity;
import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;
import com.obtavan.gamesdk.callback.QTLoginCB;
import com.obtavan.gamesdk.callback.QTOnPopupShareListener;
import com.obtavan.gamesdk.callback.QTPickImgCB;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.displayer.CircularBitmapDisplayer;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.framework.QTActivityIdManager;
import com.obtavan.gamesdk.model.MsgShowListModel;
import com.obtavan.gamesdk.model.QTLoginSuccess;
import com.obtavan.gamesdk.model.SdkConfigModel;
import com.obtavan.gamesdk.network.QTMainActivityRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.ImageLoaderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.QTSwitchButton;
import com.obtavan.gamesdk.widget.pickimg.CropImageActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Other SDK code reaches the running instance through getInstance() or ObtaVan.qt_main_activity,
 * and onCreate sets both.
 */
public class QTMainActivity extends ActivityGroup {
	private static final String TAG = "QTMainActivity";
	/**
	 * Holds the last instance whose onCreate ran. onDestroy clears it only when it still points at
	 * that instance, so an older instance that finishes late does not wipe a newer one.
	 */
	private static QTMainActivity mQTMainActivity;
	/**
	 * Tab views in display order, tagged "tab1" to "tab5". createTab fills it and attaches only
	 * the first five entries to the bar, while updateTabFlagUI walks every entry.
	 */
	private ArrayList<View> tabViews = new ArrayList<View>(1);
	RelativeLayout qt_main_root, qt_main_container;
	View qt_main_content;
	LinearLayout qt_main_tabbar;
	ImageView qt_main_close, qt_main_topbar_img_face;
	LayoutInflater mLayoutInflater;
	/**
	 * Handler codes. MSG_GET_CONFIGS and MSG_UPDATE_CONFIGS take the same path; MSG_UPDATE_CONFIGS
	 * is public so other classes can post it to this instance's mHandler to rebuild the tabs.
	 */
	private final int MSG_GET_CONFIGS = 2000;
	public static final int MSG_UPDATE_CONFIGS = 2001;
	private final int MSG_UPDATE_FACE = 2002;
	/** 刷新UI */
	private final int MSG_UPDATE_UI = 2003;
	/**
	 * Owns the embedded child activities, keyed by the same ids that are pushed onto
	 * QTActivityIdManager; startActivity and destroyActivity take those ids.
	 */
	private LocalActivityManager mLocalActivityManager;
	SdkConfigModel mSdkConfigModel;

	// topbar
	/** 图标 */
	private ImageView qt_main_topbar_img_icon;
	/** 返回 */
	private ImageView qt_main_topbar_img_back;
	private ImageView qt_main_topbar_img_face_flag;
	/** 右边按钮 */
	private View qt_main_topbar_right_plate;
	private ImageView qt_main_topbar_img_fun,
			qt_main_topbar_img_fun_setting, qt_main_topbar_img_setting_flag;
	private TextView qt_main_topbar_title,
			qt_main_topbar_title2, qt_main_topbar_title2_sub, qt_main_topbar_txt_fun,
			qt_main_topbar_txt_fun_num;
	private QTSwitchButton qt_main_topbar_switch_fun;
	protected DisplayImageOptions circularOptions;
	// 弹框选择图片
	/** 本地选择 */
	private static final int FLAG_CHOOSE_IMG = 5;
	/** 拍照选择 */
	private static final int FLAG_CHOOSE_PHONE = 6;
	/** 图片修改选择 */
	private static final int FLAG_MODIFY_FINISH = 7;
	/** 用户资料修改 */
	public static final int FLAG_SETTING_USER = 8;
	/**
	 * UUID file name of the camera target. It is set when the camera is launched and read back in
	 * onActivityResult to rebuild the same path under Config.FILE_PIC_SCREENSHOT, so it must not
	 * change between those two points.
	 */
	String localTempImageFileName = "";
	/**
	 * Receives the cropped image path. DoPickPic sets it, and it is called only on a successful
	 * FLAG_MODIFY_FINISH result.
	 */
	private QTPickImgCB mQTPickImgCB;

	/**
	 * currentTab is the tag of the tab last started, and startTab uses it to skip restarting that
	 * tab. initTab comes from the launching intent's "initTab" extra and picks the first tab;
	 * "tab1" is used when StringUtils.isNull reports it empty.
	 */
	private String currentTab = "", initTab = "";
	/** 容器 宽*/
	public static int containerW = 200;
	/** 容器 高*/
	public static int containerH = 200;

	/**
	 * Posted when login is already done, or when user settings return OK, to start loading configs
	 * on the next main-loop pass.
	 */
	private static final int MSG_START = 2004;
	/**
	 * Set from the "error" extra in onNewIntent. While it is true, onResume skips
	 * ObtaVan.setMIShow(false).
	 */
	private boolean error = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQTMainActivity = this;
		ObtaVan.qt_main_activity = this;
		isStop = false;
		mLayoutInflater = this.getLayoutInflater();
		LogDebugger.info("AppMainActivity", "onCreate");
		// Runs before ObtaVan.layoutW and layoutH are read below for the content size and later
		// for the dialog width.
		ObtaVan.checkLayoutWH(this);
		// ImageLoader is initialised before any avatar is displayed with circularOptions.
		ImageLoaderUtil.init(this);
		Intent activityIntent = getIntent();
		if (activityIntent != null) {
			initTab = activityIntent.getStringExtra("initTab");
		}
		// Avatar options: the default avatar covers loading, empty and failed URLs. Images are
		// cached in memory and on disc, decoded as RGB_565 and drawn through
		// CircularBitmapDisplayer.
		circularOptions = new DisplayImageOptions.Builder()
				.showStubImage(getDrawableId("qt_default_avatar"))
				.showImageForEmptyUri(getDrawableId("qt_default_avatar"))
				.showImageOnFail(getDrawableId("qt_default_avatar"))
				.cacheInMemory().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
				.displayer(new CircularBitmapDisplayer()).build();
		LogDebugger.info("QTMainActivity", "onCreate width " + ObtaVan.layoutW + " height " + ObtaVan.layoutH + " "+ ObtaVan.QTScreenOrientation);
		// The orientation string picks both the locked orientation and the layout file, and any
		// value other than "landscape" gets portrait. The same string later chooses the tab
		// backgrounds.
		if(ObtaVan.QTScreenOrientation.equals("landscape")){
			// 横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(getLayoutId("qt_main_layout_land"));
		}else{
			// 竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(getLayoutId("qt_main_layout_port"));
		}
		
		// The content area is fixed at layoutW by layoutH and centred in the root, so the panel
		// keeps that size whatever the screen.
		qt_main_root = (RelativeLayout) findViewById(getId("qt_main_root"));
		qt_main_content = findViewById(getId("qt_main_content"));
		// 背景宽高
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
				ObtaVan.layoutW, ObtaVan.layoutH);
		clp.addRule(RelativeLayout.CENTER_IN_PARENT);
		qt_main_content.setLayoutParams(clp);
		// 容器
		qt_main_container = (RelativeLayout) findViewById(getId("qt_main_container"));
		// 底部tab
		qt_main_tabbar = (LinearLayout) findViewById(getId("qt_main_tabbar"));
		qt_main_close = (ImageView) findViewById(getId("qt_main_close"));
		qt_main_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doClose();
			}
		});
		// Reading the cached config now lets getSdkConfigs build tabs from it before the network
		// reply arrives.
		mSdkConfigModel = ObtaVan.getSdkConfig(this);
		mLocalActivityManager = getLocalActivityManager();
		// topbar
		qt_main_topbar_img_icon = (ImageView) findViewById(getId("qt_main_topbar_img_icon"));
		qt_main_topbar_img_face = (ImageView) findViewById(getId("qt_main_topbar_img_face"));
		qt_main_topbar_img_face_flag = (ImageView) findViewById(getId("qt_main_topbar_img_face_flag"));
		qt_main_topbar_img_back = (ImageView) findViewById(getId("qt_main_topbar_img_back"));
		qt_main_topbar_img_fun = (ImageView) findViewById(getId("qt_main_topbar_img_fun"));
		qt_main_topbar_right_plate = findViewById(getId("qt_main_topbar_right_plate"));
		qt_main_topbar_title = (TextView) findViewById(getId("qt_main_topbar_title"));
		qt_main_topbar_title2 = (TextView) findViewById(getId("qt_main_topbar_title2"));
		qt_main_topbar_title2_sub = (TextView) findViewById(getId("qt_main_topbar_title2_sub"));
		qt_main_topbar_txt_fun = (TextView) findViewById(getId("qt_main_topbar_txt_fun"));
		qt_main_topbar_switch_fun = (QTSwitchButton) findViewById(getId("qt_main_topbar_switch_fun"));
		qt_main_topbar_img_fun_setting = (ImageView) findViewById(getId("qt_main_topbar_img_fun_setting"));
		qt_main_topbar_img_setting_flag = (ImageView) findViewById(getId("qt_main_topbar_img_setting_flag"));
		qt_main_topbar_txt_fun_num = (TextView) findViewById(getId("qt_main_topbar_txt_fun_num"));
		if(qt_main_topbar_img_back != null){
			qt_main_topbar_img_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doBack();
				}
			});
		}
		// This call must come after the findViewById calls above, because setTopbarFunc touches
		// the settings button and its flag view.
		setTopbarFunc();
		// When logged in, MSG_START goes through the handler, so getSdkConfigs runs after onCreate
		// returns. Otherwise the login view is shown, and only its success starts the config load.
		if (ObtaVan.isLogin) {
			// 登陆过，直接获取配置
			sendMessage(MSG_START);
		} else {
			// 先登陆
			ObtaVan.qt_loginView(this, new QTLoginCB(){
				@Override
				public void onSuccess(QTLoginSuccess model) {
					getSdkConfigs();
				}
				@Override
				public void onFail(String error) {
					ToastUtil.showToast(QTMainActivity.this, error);
					// Closing is delayed 2000 ms so the failure toast is seen before the panel
					// finishes.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							doClose();
						}
					}, 2000);
				}
			});
		}
		error = false;
	}

	/**
	 * Returns the instance set in onCreate. It returns null before any instance has been created
	 * and after that instance's onDestroy. The lock is on the class object.
	 */
	public static QTMainActivity getInstance() {
		synchronized (QTMainActivity.class) {
			if (mQTMainActivity == null) {
				return null;
			}
			return mQTMainActivity;
		}
	}

	/** 获取tab等配置 */
	final void getSdkConfigs() {
		// With a cached config, MSG_GET_CONFIGS is posted so tabs appear from the cache at once.
		// The 500l travels as the message's obj, which that branch never reads, so the message is
		// handled on the next main-loop pass. The network request below runs in either case.
		if (mSdkConfigModel != null) {
			sendMessage(MSG_GET_CONFIGS, 500l);
		}
		// 请求网络获取tab等配置
		String url = RequestConstant.getSdkConfigsUrl();
		// The request runs through QTRequestExecutor.doAsync with an empty parameter string.
		// Posting MSG_UPDATE_CONFIGS afterwards re-reads ObtaVan.getSdkConfig and rebuilds the
		// tabs.
		QTRequestExecutor.doAsync(new QTMainActivityRequest(this, url, ""));
	}

	/** 创建tab */
	final void createTab() {
		// Rebuilds from scratch on each call. The list and the bar are emptied first, so a second
		// config message does not duplicate tabs.
		if (mSdkConfigModel != null) {
			if (tabViews == null) {
				tabViews = new ArrayList<View>(1);
			}
			tabViews.clear();
			qt_main_tabbar.removeAllViews();
			// conf1 holds a bracketed, comma-separated list of tab ids such as "[2,3,4,8]". The
			// brackets are stripped and the rest is split on commas. Entries are compared exactly,
			// so an id with a space around it matches nothing.
			String config_tabbar = mSdkConfigModel.getConf1();
			config_tabbar = config_tabbar.replace("[", "").replace("]", "");
			String[] tab_id = config_tabbar.split(",");
			if (tab_id != null && tab_id.length > 0) {
				for (String tabid : tab_id) {
					if (!StringUtils.isNull(tabid)) {
						View v = mLayoutInflater.inflate(
								getLayoutId("qt_main_tab"), null, false);
						// Only ids 2, 3, 4, 5 and 8 produce tabs, mapping to tags tab1, tab2,
						// tab4, tab5 and tab3. Any other id is inflated and then dropped.
						if ("2".equals(tabid) || "3".equals(tabid)
								|| "4".equals(tabid) || "5".equals(tabid)
								|| "8".equals(tabid)) {
							// 渲染
							if ("2".equals(tabid)) {
								// 首页
								v.setTag("tab" + "1");
								tabViews.add(v);
							} else if ("3".equals(tabid)) {
								// 问答
								v.setTag("tab" + "2");
								tabViews.add(v);
							} else if ("8".equals(tabid)) {
								// 排行
								v.setTag("tab" + "3");
								// The rank tab is inserted at index min(2, size) instead of
								// appended, so it lands third when enough tabs precede it. For
								// "[2,3,4,8]" the list becomes tab1, tab2, tab4, then tab3 goes in
								// at index 2, giving tab1, tab2, tab3, tab4. If 8 comes first, it
								// goes in at index 0.
								tabViews.add(Math.min(2, tabViews.size()), v);
							} else if ("4".equals(tabid)) {
								// 消息
								v.setTag("tab" + "4");
								tabViews.add(v);
							} else if ("5".equals(tabid)) {
								// 发现
								v.setTag("tab" + "5");
								tabViews.add(v);
							}
						}
					}
				}
				// At most five tabs are attached, each with weight 1 so they share the bar width
				// equally.
				if (tabViews.size() > 0) {
					// 最多5个
					int len = tabViews.size() <= 5 ? tabViews.size() : 5;
					for (int i = 0; i < len; i++) {
						View v = tabViews.get(i);
						ImageView qt_tab_item_img = (ImageView) v
								.findViewById(getId("qt_tab_item_img"));
						v.findViewById(getId("qt_tab_item_img_flag"));
						TextView qt_tab_item_txt = (TextView) v
								.findViewById(getId("qt_tab_item_txt"));
						// The label and icon come from the tag-numbered resources qt_string_tab_N
						// and qt_icon_tab_N.
						String tab = (String) v.getTag();
						if ("tab1".equals(tab)) {
							// 首页
							// 文本
							qt_tab_item_txt
									.setText(getStringId("qt_string_tab_1"));
							// icon
							qt_tab_item_img
									.setImageResource(getDrawableId("qt_icon_tab_1"));
						} else if ("tab2".equals(tab)) {
							// 问答
							// 文本
							qt_tab_item_txt
									.setText(getStringId("qt_string_tab_2"));
							// icon
							qt_tab_item_img
									.setImageResource(getDrawableId("qt_icon_tab_2"));
						} else if ("tab3".equals(tab)) {
							// 排行
							// 文本
							qt_tab_item_txt
									.setText(getStringId("qt_string_tab_3"));
							// icon
							qt_tab_item_img
									.setImageResource(getDrawableId("qt_icon_tab_3"));
						} else if ("tab4".equals(tab)) {
							// 消息
							// 文本
							qt_tab_item_txt
									.setText(getStringId("qt_string_tab_4"));
							// icon
							qt_tab_item_img
									.setImageResource(getDrawableId("qt_icon_tab_4"));
						} else if ("tab5".equals(tab)) {
							// 发现
							// 文本
							qt_tab_item_txt
									.setText(getStringId("qt_string_tab_5"));
							// icon
							qt_tab_item_img
									.setImageResource(getDrawableId("qt_icon_tab_5"));
						}
						// 背景
						if (getDrawableId("qt_skin_tabbar_bg") != 0) {
							// 皮肤包背景
							if (i == 0) {
								// 左
								v.setBackgroundResource(getDrawableId("qt_tab_bg_left"));
							} else if (i == len - 1) {
								// 右
								v.setBackgroundResource(getDrawableId("qt_tab_bg_right"));
							} else {
								// 中
								v.setBackgroundResource(getDrawableId("qt_tab_bg"));
							}
						}else{
							// 默认背景
							if(ObtaVan.QTScreenOrientation.equals("landscape")){
								// 左上右
								if (i == 0) {
									// In the default landscape look, the first tab gets the
									// top-left shape and the last tab the left shape. With a
									// single tab both checks match and the left shape wins. Middle
									// tabs get no background here, but the startTab call below
									// ends in updateTabUI, which sets every tab's background.
									v.setBackgroundResource(getDrawableId("qt_tab_bg_topleft"));
								}
								if (i == len - 1) {
									// 左
									v.setBackgroundResource(getDrawableId("qt_tab_bg_left"));
								}
							}else{
								// 左右上下
								if (i == 0) {
									// In portrait, the first tab gets the left shape and the last
									// the right shape, so a single tab ends with the right one.
									v.setBackgroundResource(getDrawableId("qt_tab_bg_left"));
								}
								if (i == len - 1) {
									// 右
									v.setBackgroundResource(getDrawableId("qt_tab_bg_right"));
								}
							}
						}

						// Tapping a tab calls startTab with ignore false, which empties the page
						// stack when switching tabs.
						v.setOnClickListener(tabOnClickListener);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						lp.weight = 1;
						qt_main_tabbar.addView(v, lp);
					}
					// 第一个
					if (StringUtils.isNull(initTab)) {
						// ignore is true here, so the page stack is not cleared. If currentTab
						// already matches, as on a config refresh, no page restarts and only the
						// tab look is redrawn.
						startTab("tab1", true);
					} else {
						startTab("" + initTab, true);
					}
				}
			}
		}
	}

	/** 配置分享 */
	public void initShareConfig() {
		if (mSdkConfigModel != null) {
			// conf4 is a JSON string. A non-empty weixin_appid is saved under "qt_wx_appid"; an
			// empty one leaves any earlier value in place.
			String qtConfig = mSdkConfigModel.getConf4();
			String weixin_appid = JsonUtils.getValue(qtConfig, "weixin_appid"); // 微信appid
			if (!StringUtils.isNull(weixin_appid)) {
				SPUtil.setSP(QTMainActivity.this, "qt_wx_appid", weixin_appid);
			}
		}
	}

	/** 页面全屏启动activity */
	public void startFullIntent(Intent intent) {
		// Launches a normal full-screen activity outside the container and off the id stack. The
		// container check means it does nothing before onCreate has found the views.
		if (intent != null && qt_main_container != null) {
			startActivity(intent);
		}
	}

	/** 容器启动activity */
	public void startIntent(String tag, Intent intent, boolean isFinish) {
		// Drops the top stack id without destroying its activity, so the new page replaces that
		// entry rather than going above it.
		if (!StringUtils.isNull(QTActivityIdManager.getInstance().getLastId())) {
			QTActivityIdManager.getInstance().removeLast();
		}
		startIntent(tag, intent);
	}

	/** 启动activity */
	public void startIntent(String tag, Intent intent) {
		if (intent != null && qt_main_container != null) {
			// Only one page view sits in the container at a time. The previous page's decor view
			// is detached, but its activity is not destroyed here.
			qt_main_container.removeAllViews();
			// The top bar is cleared before the new page starts, so any topbar setters the page
			// calls while starting land on an empty bar.
			resetTopbarBarUI();
			qt_main_container.addView(mLocalActivityManager.startActivity(tag,
					intent).getDecorView());
			// 添加入栈
			QTActivityIdManager.getInstance().addActivity(tag, intent);
			// Records the container size for other code to read. getWidth and getHeight return the
			// last laid-out size, which is 0 before the first layout pass; the 200 defaults hold
			// only until the first call.
			containerW = qt_main_container.getWidth();
			containerH = qt_main_container.getHeight();
		}
	}

	/** 出错时关闭 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogDebugger.info("QTMainActivity", "onNewIntent");
		if (intent != null) {
			// A later launch with "error" true closes the panel. Because the flag stays set, it
			// also keeps onResume from calling setMIShow(false) again.
			error = intent.getBooleanExtra("error", false);
			if(error ){
				doClose();
			}
		}
	}

	/** 启动tab */
	public void startTab(String tag, boolean ignore) {
		// 清除栈
		if (!ignore && !tag.equals(currentTab)) {
			// A tap on a different tab empties the whole stack. Ids tab1, tab2 and tab3 are popped
			// but kept alive in the manager. Every other id, including tab4, tab5 and pushed pages
			// such as QTFriendsPageActivity, is destroyed.
			while (true) {
				String id = QTActivityIdManager.getInstance().removeLast();
				if (StringUtils.isNull(id)) {
					break;
				}
				if (!"tab1".equals(id) && !"tab2".equals(id) && !"tab3".equals(id)) {
					mLocalActivityManager.destroyActivity(id, true);
				}
			}
		}
		// 启动activity
		if ("tab1".equals(tag) && !"tab1".equals(currentTab)) {
			// Each branch starts a page only when the tag differs from currentTab. Tapping the
			// active tab therefore only refreshes the UI at the end, and an unknown tag starts
			// nothing.
			currentTab = "tab1";
			startIntent("tab1",
					new Intent(QTMainActivity.this, QTHomePageActivity.class));
		} else if ("tab2".equals(tag) && !"tab2".equals(currentTab)) {
			currentTab = "tab2";
			startIntent("tab2",
					new Intent(QTMainActivity.this, QTQusPageActivity.class));
		} else if ("tab3".equals(tag) && !"tab3".equals(currentTab)) {
			currentTab = "tab3";
			Intent intent3 = new Intent(QTMainActivity.this, QTRankPageActivity.class);
			// If a class with the skin name exists at run time, it replaces the default rank page.
			// Otherwise the ClassNotFoundException is caught and QTRankPageActivity is used.
			try {
				// 皮肤包
				Class<?> skinRankActivity = Class.forName("com.obtavan.gamesdk.skin.QTSkinRankPageActivity");
				intent3 = new Intent(QTMainActivity.this, skinRankActivity);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			startIntent("tab3",
					intent3);
		} else if ("tab4".equals(tag) && !"tab4".equals(currentTab)) {
			currentTab = "tab4";
			startIntent("tab4",
					new Intent(QTMainActivity.this, QTMsgPageActivity.class));
		} else if ("tab5".equals(tag) && !"tab5".equals(currentTab)) {
			currentTab = "tab5";
			startIntent("tab5",
					new Intent(QTMainActivity.this, QTFindPageActivity.class));
		}
		// Always runs, so the selection look follows currentTab even when nothing was started.
		updateTabUI();
	}

	/** 刷新tab ui */
	protected void updateTabUI() {
		// Styles the tab whose tag equals currentTab as selected and all others as unselected. The
		// icon drawable's level is set to 1 or 0, so a level-based drawable can swap images.
		if (tabViews == null || tabViews.size() <= 0) {
			return;
		}
		// Uses the same cap of five as createTab, so positions match the attached views.
		int len = tabViews.size() <= 5 ? tabViews.size() : 5;
		LogDebugger.info(TAG, "currentTab " + currentTab);
		LogDebugger.info(TAG, "QTScreenOrientation " + ObtaVan.QTScreenOrientation);
		// selected
		for (int i = 0; i < len; i++) {
			View v = tabViews.get(i);
			ImageView qt_tab_item_img = (ImageView) v
					.findViewById(getId("qt_tab_item_img"));
			TextView qt_tab_item_txt = (TextView) v
					.findViewById(getId("qt_tab_item_txt"));
			String tab = (String) v.getTag();
			if (currentTab.equals(tab)) {
				// 选中 文本和icon
				// 文本
				// 皮肤包
				int color_txt_c = getColorId("qt_skin_tab_color_txt_c");
				if (color_txt_c != 0) {
					qt_tab_item_txt.setTextColor(getResources().getColor(
							color_txt_c));
				} else {
					// 默认
					qt_tab_item_txt.setTextColor(getResources().getColor(
							(getColorId("qt_color_main"))));
				}
				// icon
				qt_tab_item_img.getDrawable().setLevel(1);

				// 背景
				if (getDrawableId("qt_skin_tabbar_bg") != 0) {
					// 皮肤包背景
					if (i == 0) {
						v.setBackgroundResource(getDrawableId("qt_skin_tab_bg_l_c"));
					} else if (i == len - 1) {
						v.setBackgroundResource(getDrawableId("qt_skin_tab_bg_r_c"));
					} else {
						v.setBackgroundResource(getDrawableId("qt_skin_tab_bg_m_c"));
					}
				}else{
					// 默认背景
					if(ObtaVan.QTScreenOrientation.equals("landscape")){
						// 左上右
						if (i == 0) {
							// Selected tabs use the _click shapes at the ends and the
							// qt_color_bg_tab_click colour resource for middle tabs. Unlike
							// createTab, the end checks are exclusive here, so a single tab gets
							// only the first-tab shape.
							v.setBackgroundResource(getDrawableId("qt_tab_bg_topleft_click"));
						}else if (i == len - 1) {
							// 左
							v.setBackgroundResource(getDrawableId("qt_tab_bg_left_click"));
						}else{
							// 上下
							v.setBackgroundResource(getColorId("qt_color_bg_tab_click"));
						}
					}else{
						// 左右上下
						if (i == 0) {
							v.setBackgroundResource(getDrawableId("qt_tab_bg_left_click"));
						}else if (i == len - 1) {
							// 右
							v.setBackgroundResource(getDrawableId("qt_tab_bg_right_click"));
						}else{
							// 上下
							v.setBackgroundResource(getColorId("qt_color_bg_tab_click"));
						}
					}
						
				}
			} else {
				// 未选中 文本和icon
				// 文本
				// 皮肤包
				int color_txt_n = getColorId("qt_skin_tab_color_txt_n");
				if (color_txt_n != 0) {
					qt_tab_item_txt.setTextColor(getResources().getColor(
							color_txt_n));
				} else {
					// 默认
					qt_tab_item_txt.setTextColor(getResources().getColor(
							(getColorId("qt_color_bg_grey"))));
				}
				// icon
				qt_tab_item_img.getDrawable().setLevel(0);

				// 背景
				if (getDrawableId("qt_skin_tabbar_bg") != 0) {
					// 皮肤包背景
					if (i == 0) {
						v.setBackgroundResource(getDrawableId("qt_tab_bg_left"));
					} else if (i == len - 1) {
						v.setBackgroundResource(getDrawableId("qt_tab_bg_right"));
					} else {
						v.setBackgroundResource(getDrawableId("qt_tab_bg"));
					}
				}else{
					// 默认背景
					if(ObtaVan.QTScreenOrientation.equals("landscape")){
						// 左上右
						if (i == 0) {
							v.setBackgroundResource(getDrawableId("qt_tab_bg_topleft"));
						}else if (i == len - 1) {
							// 左
							v.setBackgroundResource(getDrawableId("qt_tab_bg_left"));
						}else{
							// 上下
							v.setBackgroundResource(getDrawableId("qt_tab_bg"));
						}
					}else{
						// 左右上下
						if (i == 0) {
							v.setBackgroundResource(getDrawableId("qt_tab_bg_left"));
						}else if (i == len - 1) {
							// 右
							v.setBackgroundResource(getDrawableId("qt_tab_bg_right"));
						}else{
							// 上下
							v.setBackgroundResource(getDrawableId("qt_tab_bg"));
						}
					}
				}
			}
		}
		// Badge dots are refreshed after every selection change.
		updateTabFlagUI();
	}

	/** 刷新提示标记 */
	public void updateUI() {
		// The friend-request count drives the dot on the settings button, but only while that
		// button is visible. resetTopbarBarUI hides the button, so after a page change this check
		// is skipped until setTopbarFunc() shows it again.
		int msgFriends = SPUtil.getSP(this,
				"KEY_MSG_ADD_FRIENDS", 0);
		// 右上设置信息
		if (qt_main_topbar_img_fun_setting.getVisibility() == View.VISIBLE) {
			// 消息
			if (msgFriends > 0) {
				qt_main_topbar_img_setting_flag.setVisibility(View.VISIBLE);
			} else {
				qt_main_topbar_img_setting_flag.setVisibility(View.GONE);
			}
		}
		// 右上设置资料
		if(qt_main_topbar_img_face_flag != null){
			// The face dot can only be hidden here, never shown. The check runs only when the dot
			// is already visible, and it stays visible only while getIsreg() is "2";
			// setTopbarImgFace is what turns it on.
			if (qt_main_topbar_img_face_flag.getVisibility() == View.VISIBLE) {
				QTLoginSuccess loginInfo = ObtaVan.getLoginInfo(this);
				if ("2".equals(loginInfo.getIsreg())) {
					qt_main_topbar_img_face_flag.setVisibility(View.VISIBLE);
				} else {
					qt_main_topbar_img_face_flag.setVisibility(View.GONE);
				}
			}
		}
		updateTabFlagUI();
		//activity
		Activity current = mLocalActivityManager.getCurrentActivity();
		// The page shown in the container also gets its own updateUI when it is a BaseActivity.
		if(current != null && current instanceof BaseActivity){
			((BaseActivity)current).updateUI();
		}
	}

	protected void updateTabFlagUI(){
		// Counts are read from preferences. tab1 uses the new-activity count, tab4 the sum of
		// seven message counters, and tab5 the CC counter, and any positive total shows that tab's
		// dot. For example, 0 notices plus 2 asks gives 2, so the tab4 dot appears.
		int msgActNum = SPUtil.getSP(this, "KEY_NEW_ACT_NUM", 0);
		int msgMSGNum = SPUtil.getSP(this, "KEY_MSG_NOTICE_NUM", 0);
		msgMSGNum += SPUtil.getSP(this, "KEY_MSG_INVITE_ASK_NUM", 0);
		msgMSGNum += SPUtil.getSP(this, "KEY_MSG_ASK_NUM", 0);
		msgMSGNum += SPUtil.getSP(this, "KEY_MSG_UPDATE_NUM", 0);
		msgMSGNum += SPUtil.getSP(this, "KEY_MSG_MSG_NUM", 0);
		msgMSGNum += SPUtil.getSP(this, "KEY_MSG_INVITE_NUM", 0);
		msgMSGNum += SPUtil.getSP(this, "KEY_MSG_PK_NUM", 0);
		
		int msgMYNum = SPUtil.getSP(this, "KEY_MSG_CC_NUM", 0);
		if (tabViews == null || tabViews.size() <= 0) {
			return;
		}
		int len = tabViews.size();
		for (int i = 0; i < len; i++) {
			View v = tabViews.get(i);
			String tab = (String) v.getTag();
			if ("tab1".equals(tab)) {
				// 活动
				ImageView qt_tab_item_img_flag = (ImageView) v
						.findViewById(getId("qt_tab_item_img_flag"));
				if (msgActNum > 0) {
					qt_tab_item_img_flag.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the dot's space, so the tab layout does not
					// shift.
					qt_tab_item_img_flag.setVisibility(View.INVISIBLE);
				}
			} else if ("tab4".equals(tab)) {
				// 消息
				ImageView qt_tab_item_img_flag = (ImageView) v
						.findViewById(getId("qt_tab_item_img_flag"));
				if (msgMSGNum > 0) {
					qt_tab_item_img_flag.setVisibility(View.VISIBLE);
				} else {
					qt_tab_item_img_flag.setVisibility(View.INVISIBLE);
				}
			} else if ("tab5".equals(tab)) {
				ImageView qt_tab_item_img_flag = (ImageView) v
						.findViewById(getId("qt_tab_item_img_flag"));
				if (msgMYNum > 0) {
					qt_tab_item_img_flag.setVisibility(View.VISIBLE);
				} else {
					qt_tab_item_img_flag.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	OnClickListener tabOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// createTab set the tags, so the tag is already the tab name that startTab expects.
			if (v.getTag() != null) {
				String tab = (String) v.getTag();
				startTab(tab, false);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to doBack, which walks the in-panel stack. Every key returns false, and super
		// is never called.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doBack();
			break;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogDebugger.info("QTMainActivity", "onStart");
		// 注册动态广播
		if (mUpdateUIReceiver != null) {
			try {
				// The receiver is registered only between onStart and onStop, so broadcasts sent
				// while stopped do not reach it. The catch blocks absorb a repeated register or
				// unregister.
				IntentFilter filter = new IntentFilter(
						"qt_BROADCAST_UPDATE_UI");
				registerReceiver(mUpdateUIReceiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogDebugger.info("QTMainActivity", "onResume");
		// After an error close, the flag keeps the value doClose set.
		if(!error){
			ObtaVan.setMIShow(false);
		}
	}

	/**
	 * Set false only in onCreate and true in onStop; onStart does not change it.
	 */
	public boolean isStop = true;

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
		LogDebugger.info("QTMainActivity", "onStop");
		// 注销
		if (mUpdateUIReceiver != null) {
			try {
				unregisterReceiver(mUpdateUIReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 只放开仍被持有的这一个
		if (mQTMainActivity == this) {
			// Clears the static only if it still refers to this instance.
			mQTMainActivity = null;
		}
	}

	/** 返回 */
	public void doBack() {
		// The top bar is cleared first because the page below is shown again without going through
		// startIntent.
		resetTopbarBarUI();
		removeLastActivity();
	}

	/** 移除最后一个activity */
	public void removeLastActivity() {
		// Pops and destroys the top page, then shows the new top again from its saved intent. For
		// example, with the stack [tab1, QTFriendsPageActivity], one back destroys the friends
		// page and shows tab1; a second back destroys tab1, finds the stack empty and closes.
		String lastActivityId = QTActivityIdManager.getInstance().removeLast();
		if (StringUtils.isNull(lastActivityId)) {
			// 关闭
			doClose();
			return;
		}
		mLocalActivityManager.destroyActivity(lastActivityId, true);
		lastActivityId = QTActivityIdManager.getInstance().getLastId();
		Intent lastIntent = QTActivityIdManager.getInstance().getLastIntent();
		// Both the saved id and the saved intent are needed to show the page again. If either is
		// missing, the panel closes instead.
		if (!StringUtils.isNull(lastActivityId) && lastIntent != null) {
			// 存活
			qt_main_container.removeAllViews();
			qt_main_container.addView(mLocalActivityManager.startActivity(lastActivityId,
					lastIntent).getDecorView());
		} else {
			// 关闭
			doClose();
		}
	}

	/** 关闭SDK */
	public void doClose() {
		// This is the counterpart of setMIShow(false) in onResume and is set before finishing.
		// Both steps are wrapped separately, so a failure while tearing down the pages still lets
		// finish() run.
		ObtaVan.setMIShow(true);
			try {
				// Destroys every embedded page and empties the id stack, so a later panel starts
				// with no leftover pages.
				mLocalActivityManager.removeAllActivities();
				QTActivityIdManager.getInstance().clearList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For FLAG_SETTING_USER, OK restarts the config load through MSG_START, CANCELED closes
		// the panel, and any other result does nothing.
		if (requestCode == FLAG_SETTING_USER) {
			if (resultCode == Activity.RESULT_OK) {
				sendMessage(MSG_START);
				return;
			} else if (resultCode == Activity.RESULT_CANCELED) {
				doClose();
				return;
			}
		} else if (requestCode == FLAG_CHOOSE_IMG) {
			// For a gallery pick, a URI with an authority is treated as a content URI and resolved
			// to a file path through the MediaStore DATA column; no row shows the no-picture
			// toast. Without an authority, the URI's own path is used. Either way the path goes to
			// CropImageActivity, whose result returns as FLAG_MODIFY_FINISH.
			if (resultCode == RESULT_OK) {
				LogDebugger.println("onActivityResult FLAG_CHOOSE_IMG");
				if (data != null) {
					Uri originalUri = data.getData();
					if (!TextUtils.isEmpty(originalUri.getAuthority())) {
						Cursor cursor = getContentResolver().query(originalUri,
								new String[] { android.provider.MediaStore.Images.Media.DATA },
								null, null, null);
						if (null == cursor || !cursor.moveToFirst()) {
							if (null != cursor) {
								cursor.close();
							}
							ToastUtil.showToast(QTMainActivity.this,
									getStringId("qt_string_no_pic"));
							return;
						}
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						LogDebugger.println("path=" + path);
						Intent intent = new Intent(this, CropImageActivity.class);
						intent.putExtra("path", path);// 图片存放地址
						startActivityForResult(intent, FLAG_MODIFY_FINISH);
						return;
					} else {
						String path = originalUri.getPath();
						LogDebugger.println("path=" + path);
						Intent intent = new Intent(this, CropImageActivity.class);
						intent.putExtra("path", path);// 图片存放地址
						startActivityForResult(intent, FLAG_MODIFY_FINISH);
					}
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE) {
			// The camera wrote into the UUID file created in popPickPic, whose path is rebuilt
			// here from localTempImageFileName.
			if (resultCode == RESULT_OK) {
				File picture = new File(Config.FILE_PIC_SCREENSHOT,
						localTempImageFileName);
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("path", picture.getAbsolutePath());// 图片存放地址
				startActivityForResult(intent, FLAG_MODIFY_FINISH);
				return;
			}
		} else if (requestCode == FLAG_MODIFY_FINISH) {
			// The crop result carries the final file path in its "path" extra. The callback stays
			// set until the next DoPickPic replaces it.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String path = data.getStringExtra("path");
				if (mQTPickImgCB != null) {
					mQTPickImgCB.onSuccess(path);
				}
				return;
			}
		}
	}

	/**
	 * 选择图片
	 */
	public void DoPickPic(final QTPickImgCB cb) {
		// The callback is stored first so it is in place when the crop result arrives. The two
		// request codes are this class's fixed FLAG values.
		this.mQTPickImgCB = cb;
		popPickPic(FLAG_CHOOSE_IMG, FLAG_CHOOSE_PHONE);
	}

	/**
	 * Shared by both dialog builders. Each button dismisses whatever dialog the field holds at
	 * click time, so opening one dialog replaces the other's reference.
	 */
	Dialog dialog;
	/**
	 * flagChooseImg and flagChoosePhone become the request codes, and onActivityResult recognises
	 * only FLAG_CHOOSE_IMG and FLAG_CHOOSE_PHONE.
	 */
	public void popPickPic(final int flagChooseImg, final int flagChoosePhone) {
		View view = View.inflate(this, getLayoutId("qt_dialog_select_pic"), null);
		dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(view);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获得窗体的属性
		// Window attributes are changed after show(). The y offset of the screen height moves the
		// dialog downward, and its width matches the panel width.
		params.y = ObtaVan.screenH;
		params.width = ObtaVan.layoutW;// 设置窗体的宽
		dialog.getWindow().setAttributes(params);
		Button qt_btn_pic1 = (Button) view.findViewById(getId("qt_btn_pic1"));
		qt_btn_pic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, flagChooseImg);
			}
		});
		Button qt_btn_pic2 = (Button) view.findViewById(getId("qt_btn_pic2"));
		qt_btn_pic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The name is reset first, then a fresh UUID gives each shot its own file. The
				// directory is created if absent, the file is pre-created, and it is passed as
				// EXTRA_OUTPUT so the camera writes into it. A failing createNewFile is only
				// logged, and the camera still launches.
				localTempImageFileName = "";
				try {
					localTempImageFileName = UUID.randomUUID().toString();
					File picture = new File(Config.FILE_PIC_SCREENSHOT,
							localTempImageFileName);
					File file = Config.FILE_PIC_SCREENSHOT;
					if (!file.exists()) {
						file.mkdirs();// 创建照片的存储目录
					}
					try {
						picture.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(picture));
					startActivityForResult(intent, flagChoosePhone);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Button qt_btn_pic_cancel = (Button) view
				.findViewById(getId("qt_btn_pic_cancel"));
		qt_btn_pic_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	public void popInviteDialog(final String type, final String share_title,
			final String share_dec, final String share_url) {
		View view = View.inflate(this, getLayoutId("qt_dialog_select_invite"), null);
		dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(view);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获得窗体的属性
		params.y = ObtaVan.screenH;
		params.width = ObtaVan.layoutW;// 设置窗体的宽
		dialog.getWindow().setAttributes(params);
		Button qt_btn_invite1 = (Button) view.findViewById(getId("qt_btn_invite1"));
		qt_btn_invite1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 朋友圈
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Both invite buttons share through ObtaVan.qt_sharePlatform with share_url. The
				// first uses platform "wxf" and passes share_dec where the second, "wx", passes
				// share_title. Only errors reach the user, as a toast.
				ObtaVan.qt_sharePlatform(QTMainActivity.this, "wxf",
						share_dec, "", share_dec, share_url, null, new QTOnPopupShareListener() {
					@Override
					public void onSuccess() {}
					@Override
					public void onCancel() {}
					@Override
					public void onErr(String errorMsg) {ToastUtil.showToast(QTMainActivity.this, errorMsg);}
				});
			}
		});
		Button qt_btn_invite2 = (Button) view.findViewById(getId("qt_btn_invite2"));
		qt_btn_invite2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 朋友
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ObtaVan.qt_sharePlatform(QTMainActivity.this, "wx",
						share_title, "", share_dec, share_url, null, new QTOnPopupShareListener() {
					@Override
					public void onSuccess() {}
					@Override
					public void onCancel() {}
					@Override
					public void onErr(String errorMsg) {ToastUtil.showToast(QTMainActivity.this, errorMsg);}
				});
			}
		});
		Button qt_btn_invite_cancel = (Button) view
				.findViewById(getId("qt_btn_invite_cancel"));
		qt_btn_invite_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	// 消息请求队列
	public Handler mHandler = new Handler() {
		// The handler is created with the activity on the main thread, so every case runs on the
		// UI thread. Network callbacks and the broadcast receiver reach the UI through it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				// 启动
				getSdkConfigs();
				break;
			case MSG_GET_CONFIGS:
			case MSG_UPDATE_CONFIGS:
				// The config is re-read rather than carried in the message, then the share
				// settings and tabs are rebuilt from it; both config codes land here.
				mSdkConfigModel = ObtaVan.getSdkConfig(QTMainActivity.this);
				initShareConfig();
				createTab();
				break;
			case MSG_UPDATE_FACE:
				// 头像修改完成
				if(msg.obj != null){
					// The face URL arrives as obj from setTopbarImgFace and is drawn circular. A
					// null obj leaves the image as it was.
					String faceUrl = (String) msg.obj;
					ImageLoader.getInstance().displayImage(faceUrl, qt_main_topbar_img_face, circularOptions);
				}
				break;
			// Sent by the update broadcast receiver.
			case MSG_UPDATE_UI:
				updateUI();
				break;
			}
		}
	};

	/**
	 * Both overloads post to the end of the main queue, so nothing runs inline.
	 */
	protected final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	protected final void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	/**
	 * Only delegates, since onCreate locks the orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Hides every top bar element so each page shows only what it sets. The icon becomes
	 * INVISIBLE, keeping its space, and is reset to the logo; the rest become GONE.
	 */
	public void resetTopbarBarUI() {
		qt_main_topbar_img_icon.setVisibility(View.INVISIBLE);
		qt_main_topbar_img_icon.setImageResource(ResourceUtil.getDrawableId(this, "qt_main_logo"));
		qt_main_topbar_img_face.setVisibility(View.GONE);
		qt_main_topbar_img_face_flag.setVisibility(View.GONE);
		qt_main_topbar_img_back.setVisibility(View.GONE);
		qt_main_topbar_title.setVisibility(View.GONE);
		qt_main_topbar_title2.setVisibility(View.GONE);
		qt_main_topbar_title2_sub.setVisibility(View.GONE);
		qt_main_topbar_right_plate.setVisibility(View.GONE);
		qt_main_topbar_img_fun.setVisibility(View.GONE);
		qt_main_topbar_switch_fun.setVisibility(View.GONE);
		qt_main_topbar_img_fun_setting.setVisibility(View.GONE);
		qt_main_topbar_txt_fun_num.setVisibility(View.GONE);
		qt_main_topbar_img_setting_flag.setVisibility(View.GONE);
	}

	/**
	 * Shows the icon. A null drawable keeps the current image, which is the logo after a reset.
	 */
	public void setTopbarImgIcon(Drawable drawable) {
		qt_main_topbar_img_icon.setVisibility(View.VISIBLE);
		if (drawable != null) {
			qt_main_topbar_img_icon.setImageDrawable(drawable);
		}
	}

	public void setTopbarImgBack() {
		qt_main_topbar_img_back.setVisibility(View.VISIBLE);
	}

	/**
	 * A face click opens the user flow. The dot is only turned on here, never off, and the image
	 * loads later through MSG_UPDATE_FACE on the handler.
	 */
	public void setTopbarImgFace(String headImage) {
		qt_main_topbar_img_face.setVisibility(View.VISIBLE);
		qt_main_topbar_img_face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserActivity();
			}
		});
		
		QTLoginSuccess loginInfo = ObtaVan.getLoginInfo(this);
		if ("2".equals(loginInfo.getIsreg())) {
			// 未获取个人资料
			qt_main_topbar_img_face_flag.setVisibility(View.VISIBLE);
		} 
		sendMessage(MSG_UPDATE_FACE, headImage);
	}
	
	public void openUserActivity() {
		QTLoginSuccess loginInfo = ObtaVan.getLoginInfo(this);
		// When getIsreg() is "2", "uid=" plus the user id is encrypted with DESUtil.des3encrypt
		// and Config.RANDOM_KEY and sent as the request parameter. If encryption throws, the
		// parameter stays empty and the request is still sent. Any other value opens
		// QTUserInfoActivity full-screen with the uid extra.
		if ("2".equals(loginInfo.getIsreg())) {
			// 未获取个人资料
			String query = "uid=" + ObtaVan.getLoginInfo(this).getUserid();
			String param = "";
			try {
				param = DESUtil.des3encrypt(query, Config.RANDOM_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 线程中进行网络请求
			QTRequestExecutor.doAsync(new QTMainActivityRequest(
					QTMainActivity.this, RequestConstant.getUserInfoUrl(), param));
		} else {
			// 进入个人中心
			String userid = ObtaVan.getLoginInfo(this).getUserid();
			Intent intent = new Intent(this, QTUserInfoActivity.class);
			intent.putExtra("uid", userid);
			startFullIntent(intent);
		}
	}

	/** 名片"更多": 打开用户页面 */
	public void showUserPage(String uid) {
		// Opens the given user's page full-screen, outside the container stack.
		Intent intent = new Intent(this, QTUserInfoActivity.class);
		intent.putExtra("uid", uid);
		startFullIntent(intent);
	}

	/** 名片留言: 打开留言页面 */
	public void showMsgSend(String uid) {
		// Only the fid is set on the message model, which the send page receives under the "msg"
		// extra.
		MsgShowListModel msg = new MsgShowListModel();
		msg.setFid(uid);
		Intent intent = new Intent(this, QTMsgSendActivity.class);
		intent.putExtra("msg", msg);
		startFullIntent(intent);
	}

	/**
	 * The next resetTopbarBarUI hides the title again.
	 */
	public void setTopbarTitle(String title) {
		qt_main_topbar_title.setText(title);
		qt_main_topbar_title.setVisibility(View.VISIBLE);
	}

	/** 文本 */
	public void setTopbarTitle2(String mobile, String tip) {
		qt_main_topbar_title2.setText(mobile);
		qt_main_topbar_title2_sub.setText(tip);
		qt_main_topbar_title2.setVisibility(View.VISIBLE);
		qt_main_topbar_title2_sub.setVisibility(View.VISIBLE);
		// Clicks on the second title forward to the face image only if the face is visible at call
		// time, so call setTopbarImgFace first; otherwise no listener is installed.
		if(qt_main_topbar_img_face != null && qt_main_topbar_img_face.getVisibility() == View.VISIBLE){
			qt_main_topbar_title2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					qt_main_topbar_img_face.callOnClick();
				}
			});
			qt_main_topbar_title2_sub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					qt_main_topbar_img_face.callOnClick();
				}
			});
		}
	}

	/**
	 * The no-argument form is called from onCreate. It shows the settings button, which opens
	 * QTFriendsPageActivity in the container under that id so back returns to the tab below. It
	 * then sets the dot from the friend-request count, as updateUI does.
	 */
	public void setTopbarFunc() {
		qt_main_topbar_img_fun_setting.setVisibility(View.VISIBLE);
		qt_main_topbar_img_fun_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QTMainActivity.this,
						QTFriendsPageActivity.class);
				startIntent("QTFriendsPageActivity", intent);
				// 刷新消息
				updateUI();
			}
		});
		
		int msgFriends = SPUtil.getSP(this,
				"KEY_MSG_ADD_FRIENDS", 0);
		// 右上设置信息
		if (qt_main_topbar_img_fun_setting.getVisibility() == View.VISIBLE) {
			// 消息
			if (msgFriends > 0) {
				qt_main_topbar_img_setting_flag.setVisibility(View.VISIBLE);
			} else {
				qt_main_topbar_img_setting_flag.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The click goes on the whole right plate, not only the text view.
	 */
	public void setTopbarFunc(String txt, View.OnClickListener listener) {
		qt_main_topbar_txt_fun.setText(txt);
		qt_main_topbar_right_plate.setOnClickListener(listener);
		qt_main_topbar_right_plate.setVisibility(View.VISIBLE);
	}

	public void setTopbarFunc(Drawable drawable, View.OnClickListener listener) {
		qt_main_topbar_img_fun.setImageDrawable(drawable);
		qt_main_topbar_img_fun.setOnClickListener(listener);
		qt_main_topbar_img_fun.setVisibility(View.VISIBLE);
	}

	public void setTopbarFunc(String textOn, String textOff,
			OnCheckedChangeListener listener, boolean checked) {
		qt_main_topbar_switch_fun.setVisibility(View.VISIBLE);
		qt_main_topbar_switch_fun.setTextOnAndOff(textOn, textOff);
		// The checked state is set before the new listener is attached, so the starting state is
		// not reported to it.
		qt_main_topbar_switch_fun.setChecked(checked);
		qt_main_topbar_switch_fun.setOnCheckedChangeListener(listener);
	}

	/**
	 * Runs on the main thread and only forwards to the handler, which calls updateUI.
	 */
	private BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sendMessage(MSG_UPDATE_UI);
		}
	};

	/**
	 * Resource ids are looked up by name at run time through ResourceUtil. The tab code treats 0
	 * as an absent resource, which is how skin-package resources are detected.
	 */
	protected int getId(String name) {
		return ResourceUtil.getId(this, name);
	}

	protected int getLayoutId(String name) {
		return ResourceUtil.getLayoutId(this, name);
	}

	protected int getStringId(String name) {
		return ResourceUtil.getStringId(this, name);
	}

	protected int getDrawableId(String name) {
		return ResourceUtil.getDrawableId(this, name);
	}

	protected int getStyleId(String name) {
		return ResourceUtil.getStyleId(this, name);
	}

	protected int getColorId(String name) {
		return ResourceUtil.getColorId(this, name);
	}
}
