/*
 * Base Activity for the SDK's screens. On create it builds three image-loading option sets and
 * locks orientation for full-screen activities. It then inflates a layout whose name comes from
 * the subclass's class name and lays a hidden loading, error and empty panel over it. Lifecycle
 * hooks drive the subclass: onPrepareData runs on first start and onUpdateSomeData runs on resume
 * when flagged. A Handler turns integer codes into panel changes or subclass hooks, so worker
 * threads can reach the UI. One shared dialog field backs the user-card, picture, share, invite,
 * alert and PK popups, and several of these send DES-encrypted requests handled by Request
 * subclasses. Top-bar setters act on this activity's own bar when it is full-screen and otherwise
 * pass the call to QTMainActivity's instance; the nested Request runnable performs one GET or POST
 * and reports through onSuccess, onFailure or a delayed NETWORK_ERROR.
 */
package com.obtavan.gamesdk.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.displayer.CircularBitmapDisplayer;
import com.obtavan.gamesdk.displayer.RectBitmapDisplayer;
import com.obtavan.gamesdk.model.PKModel;
import com.obtavan.gamesdk.model.RankConfigModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.HttpConnecter;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.DCodeUtils;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.RandomUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.QTSwitchButton;
import com.obtavan.gamesdk.widget.pickimg.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * 自定义的Activity基类
 */
public class BaseActivity extends Activity{
	
	/**
	 * Holds the runtime subclass's simple name, so logs and the camera temp file name carry the
	 * concrete class, such as "LoginActivity".
	 */
	public  String TAG = getClass().getSimpleName();
	
	// 定义消息队列的标识  每个子类复制这些常量,然后覆写对应的处理方法
	public static final int SHOW_PROGRESS = 0;  //显示加载页面
	/**
	 * The handler below consumes 0, 1, 3, 4, 5, 6, 7, 9, 12 and 20 itself. Every other code,
	 * including PICK_IMG_SUCCESS, UPLOAD_IMG_SUCCESS and MSG_SHOW_PK_UPDATE, goes to
	 * onHandleMessage, so subclass codes must avoid the consumed values.
	 */
	public static final int REFRESH = 1;  
	public static final int REMOVE_PROGRESS = 3;
	public static final int NETWORK_ERROR = 4;  //请求出错
	public static final int REFRESH_LIST = 5;   //刷新列表
	public static final int UPDATE_UI = 6;         //刷新UI
	public static final int REFRESH_TOPBAR = 7;   //刷新头部uI
	public static final int MSG_SHOW_CARD = 9;  //显示用户名片
	/**
	 * Posted by onActivityResult once cropping finishes, with the cropped file path as msg.obj.
	 */
	public static final int PICK_IMG_SUCCESS = 10;  //选择图片成功
	public static final int UPLOAD_IMG_SUCCESS = 11;  //上传图片成功
	public static final int DATA_EMPTY = 12;  //返回数据为空
	public static final int MSG_SHOW_PK = 20;   //显示PK数据
	public static final int MSG_SHOW_PK_UPDATE = 21;   //显示PK数据并刷新
	
	public static final int DRAWABLE_ICON = 0;   //drawable类型:icon
	public static final int DRAWABLE_BG = 1;      //drawable类型:背景图
	
	public Context mContext;
	/**
	 * Static, so every subclass instance shares it; it is taken from the first activity that runs
	 * onCreate and is reused after that.
	 */
	private static Resources mResources;
	/**
	 * Static pool behind doAsync and shared by all activities: at most two runnables run at once
	 * and the rest wait in its queue.
	 */
	private static ExecutorService mThreadPool = Executors.newFixedThreadPool(2);  //只允许同时开两个线程
	/**
	 * Raised at the start of Request.run and lowered at its end, so it counts requests currently
	 * running for this activity.
	 */
	volatile int activeThreadNum = 0;
	/**
	 * Keeps onPrepareData to the first onStart of an instance; later restarts rely on
	 * onUpdateSomeData instead.
	 */
	protected boolean startedFlag = false;
	/**
	 * True from onStart or onResume until onPause or onStop. Request.run reads it to skip requests
	 * and to drop most results while the screen is not in front.
	 */
	protected boolean runningFlag = true;
	protected boolean destroyFlag = false;
	/**
	 * Read on every onResume; when true, onUpdateSomeData runs there.
	 */
	public boolean updateSomeFlag = false;  //是否需要数据更新
	private static String mError = "Error";  //本地默认错误提示语
	private String mClassName;  //类名
	/**
	 * Resource id of the layout inflated in init, looked up by name from the class name.
	 */
	private int mLayoutResId;   //xml资源id
	
    public  LayoutInflater mLayoutInflater;  //用于生成View对象
    /**
     * Must be a RelativeLayout because init casts the inflated root to it and adds the centered
     * status panel as a child.
     */
    public RelativeLayout rootView;
    
    /**
     * Overlay panel reused for the loading, network-error and empty states; the handler switches
     * its children and visibility.
     */
    RelativeLayout mShowPlant;
    ProgressBar mShowBar;
    ImageView mShowImg;
    TextView mShowText;
    
    //支持载入网络图片
    public DisplayImageOptions circularOptions;  //圆形头像
	public DisplayImageOptions rectOptions;      //方形头像
	/**
	 * Set up in onCreate with a displayer capped by the qt_pic_height dimension.
	 */
	protected DisplayImageOptions picHeightOptions;   //可变高的矩形图
	
	/**
	 * Must be set before onCreate runs (for example in a subclass field initializer), because
	 * onCreate and init read it to lock orientation and wire the activity's own top bar.
	 */
	protected boolean isFullActivity = false;  //是否是全屏显示的Activity
	/**
	 * Chooses what happens when init throws: a single activity just finishes, any other forces an
	 * error logout.
	 */
	protected boolean isSingleActivity = false;  //是否是独立的Activity
	
	/** *************************************    标题栏      ***************************************************************  */
    protected LinearLayout qt_plate_content;  //正文内容
	/**
	 * These top-bar views are looked up only for full activities and stay null otherwise; the
	 * setters below test qt_main_topbar_img_icon before touching any of them.
	 */
	private ImageView qt_main_topbar_img_icon;
	private ImageView qt_main_topbar_img_face;
	private ImageView qt_main_topbar_img_back;
	private ImageView qt_main_topbar_img_fun;
	private ImageView qt_main_topbar_img_fun_setting;
	private View qt_main_topbar_right_plate;
    private TextView qt_main_topbar_title;
    private TextView qt_main_topbar_title2;
    private TextView qt_main_topbar_title2_sub;
    private TextView qt_main_topbar_txt_fun;
    private QTSwitchButton qt_main_topbar_switch_fun;
	/** *********************************************************************************************  */
    
    public static final int FLAG_CHOOSE_IMG = 0x0005;
    /**
     * Request codes matched in onActivityResult: 5 for gallery pick, 6 for camera capture, 7 for
     * the crop screen's result.
     */
    public static final int FLAG_CHOOSE_PHONE = 0x0006;
    public static final int FLAG_MODIFY_FINISH = 0x0007;
    /**
     * Set when the camera is launched and read again in onActivityResult, because the capture
     * result is found by rebuilding this file path rather than from the returned intent.
     */
    public String localTempImageFileName = "";
    /**
     * Time of the last accepted doSayHello; starts at 0, so the first call always passes the
     * throttle.
     */
    long hitime = 0;
    final long MAX_HI_TIME = 5*1000;
    /**
     * Filled by checkPKState at the end of init; popUserCard uses it to choose between the PK
     * action and a second face/QR toggle.
     */
    public boolean canPk = true;
    
	/**
	 * Setup order matters: image options come first because init and later popups use them,
	 * orientation is requested before the layout is inflated, and init runs last inside a try.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		// Filled only once across all instances.
		if(mResources == null)
			mResources  = getResources();
		
		//初始化网络图片加载配置
		circularOptions = new DisplayImageOptions.Builder() 
				.showStubImage(getDrawableId("qt_default_avatar")) 
				.showImageForEmptyUri(getDrawableId("qt_default_avatar")) 
				.showImageOnFail(getDrawableId("qt_default_avatar")) 
				.cacheInMemory() 
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc() 
				.resetViewBeforeLoading() 
				.displayer(new CircularBitmapDisplayer())
				.build();
		
		// All three option sets fall back to qt_default_avatar for the stub, an empty URI and
		// failure. They cache in memory and on disk and decode as RGB_565, which takes 2 bytes per
		// pixel instead of 4.
		rectOptions = new DisplayImageOptions.Builder() 
				.showStubImage(getDrawableId("qt_default_avatar")) 
				.showImageForEmptyUri(getDrawableId("qt_default_avatar")) 
				.showImageOnFail(getDrawableId("qt_default_avatar")) 
				.cacheInMemory() 
				.imageScaleType(ImageScaleType.EXACTLY) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc() 
				.resetViewBeforeLoading() 
				.build();
		
		//可变高的矩形图(高最大为qt_pic_height)
		int defaultHeight = getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "qt_pic_height"));
		// defaultHeight is the pixel size of the qt_pic_height dimension, handed to
		// RectBitmapDisplayer as the most height these rectangles may take.
		picHeightOptions = new DisplayImageOptions.Builder() 
				.showStubImage(getDrawableId("qt_default_avatar")) 
				.showImageForEmptyUri(getDrawableId("qt_default_avatar")) 
				.showImageOnFail(getDrawableId("qt_default_avatar")) 
				.cacheInMemory() 
				.imageScaleType(ImageScaleType.EXACTLY) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc() 
				.resetViewBeforeLoading() 
				.displayer(new RectBitmapDisplayer(defaultHeight))
				.build();
		
		
		//获取资源设置横向竖向显示
		 if(isFullActivity){
			 // Any value other than "landscape" locks portrait; non-full activities keep whatever
			 // orientation they are given.
			 if (ObtaVan.QTScreenOrientation.equals("landscape")){  //横向
				 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   
			 }else{
				 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //竖向
			 }
		 }
			
        // Any exception from init, such as a missing layout or view id, is caught here and not
        // rethrown.
        try {
        	 init();
        } catch (Exception e) {
            e.printStackTrace();  //本地捕获异常
			// Non-single activities end the session through ObtaVan.qt_errorLogout with the
			// exception text; single activities only close themselves.
			if(!isSingleActivity)
				ObtaVan.qt_errorLogout(BaseActivity.this, e.toString());
			else
				finish();
        }
	}
	
	
	/**
	 * 初始化
	 */
	protected void init(){
        // mClassName is taken from the runtime class, so each subclass gets its own layout name
        // and log label.
        mClassName = getClass().getSimpleName();
        LogDebugger.info(TAG, "onCreateView " + mClassName);
        // 如果找不到该资源，返回值为0
        int usufix = 8;   //去掉后面的Activity字符串
        // The last 8 characters are dropped and the rest lowercased: "LoginActivity" becomes
        // layout "login". A class name shorter than 8 characters makes substring throw, and a
        // missing layout yields id 0, which makes the inflate below throw; both end in onCreate's
        // catch.
        mLayoutResId = mResources.getIdentifier("" + mClassName.toLowerCase(Locale.ENGLISH).substring(0, mClassName.length() - usufix), "layout", getPackageName());
        // 初始化 LayoutInflater
        mLayoutInflater = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflated without a parent so it can become the whole content view; it is then kept in
        // rootView for the status panel.
        rootView = (RelativeLayout) mLayoutInflater.inflate(mLayoutResId, null,false);
		setContentView(rootView);
        
		//加载提示信息页面
		mShowPlant = (RelativeLayout)mLayoutInflater.inflate(getLayoutId("qt_showlayout"), rootView, false);
		mShowBar = (ProgressBar)mShowPlant.findViewById(getId("qt_show_bar"));
		// Replaces the spinner's indeterminate drawable with qt_progressbar_bg.
		mShowBar.setIndeterminateDrawable(getDrawableImg(getDrawableId("qt_progressbar_bg")));  //设置自定义进度条样式
		mShowImg = (ImageView)mShowPlant.findViewById(getId("qt_show_img"));
		mShowText = (TextView)mShowPlant.findViewById(getId("qt_show_txt"));
		// The layout params come from the panel's own inflated params (inflated against rootView)
		// and are then centered in rootView.
		RelativeLayout.LayoutParams childParam = new RelativeLayout.LayoutParams(mShowPlant.getLayoutParams());
		childParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mShowPlant.setOnClickListener(new OnClickListener() {
			private long lastClickTime = 0;  //记录上次点击的时间
			 @Override
			 public void onClick(View v) {
				 //点击提示页面重新加载数据
				 long currentTime = System.currentTimeMillis();
				 // Taps within 2000 ms of the last accepted tap are ignored, so one retry starts
				 // at most every two seconds. Example: taps at 0, 1500 and 2500 ms reload at 0 and
				 // 2500.
				 if(currentTime - lastClickTime > 2000){
					 lastClickTime = currentTime;
					 onPrepareData();
				 }
			 }
		});
		// Hidden until the handler shows a state; it is added last so it sits above the inflated
		// content.
		mShowPlant.setVisibility(View.INVISIBLE);
		rootView.addView(mShowPlant, childParam);
		
		//加载头部标题栏
		if(isFullActivity){
			// Must run before the top-bar lookups, and it requires the layout to contain a
			// LinearLayout with id qt_plate_content.
			setContentViewSize();
			
			qt_main_topbar_img_icon = (ImageView) findViewById(getId("qt_main_topbar_img_icon"));
			qt_main_topbar_img_face= (ImageView)findViewById(getId("qt_main_topbar_img_face"));
			qt_main_topbar_img_back = (ImageView) findViewById(getId("qt_main_topbar_img_back"));
			qt_main_topbar_img_fun= (ImageView)findViewById(getId("qt_main_topbar_img_fun"));
			qt_main_topbar_img_fun_setting= (ImageView)findViewById(getId("qt_main_topbar_img_fun_setting"));
			qt_main_topbar_right_plate = findViewById(getId("qt_main_topbar_right_plate"));
			qt_main_topbar_title= (TextView)findViewById(getId("qt_main_topbar_title"));
			qt_main_topbar_title2 = (TextView) findViewById(getId("qt_main_topbar_title2"));
			qt_main_topbar_title2_sub = (TextView) findViewById(getId("qt_main_topbar_title2_sub"));
			qt_main_topbar_txt_fun = (TextView) findViewById(getId("qt_main_topbar_txt_fun"));
			qt_main_topbar_switch_fun = (QTSwitchButton) findViewById(getId("qt_main_topbar_switch_fun"));
			
			// Guarded because a full-screen layout may lack the back icon.
			if(qt_main_topbar_img_back != null)
			    qt_main_topbar_img_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doBack();
					}
				});
		}
		
		//检测PK是否开启
		canPk = checkPKState();
	}
	

	
	/**
	 * 设置正文内容窗口大小
	 */
	protected void setContentViewSize(){
		// Sizes the content area to ObtaVan.layoutW by ObtaVan.layoutH pixels and centers it,
		// replacing any size set in XML.
		qt_plate_content = (LinearLayout) findViewById(getId("qt_plate_content"));
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ObtaVan.layoutW, ObtaVan.layoutH);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		qt_plate_content.setLayoutParams(p);
	}
	
	/**
	 * 处理功能点击事件
	 */
	protected void handleFuncClick(){}
	
	/**
	 * Clears destroyFlag and sets runningFlag again so requests sent after a restart are not
	 * skipped.
	 */
	@Override
	public void onStart() {
		super.onStart();
		runningFlag = true;
		destroyFlag = false;
		// onPrepareData runs only on the first start; returning from another screen does not
		// reload unless updateSomeFlag asks for it in onResume.
		if(!startedFlag)
		    onPrepareData();
		startedFlag = true;
		LogDebugger.info(TAG, "onStart " + mClassName);
	}
	
	@Override
	public void onResume() {
		// The update check runs before the top-bar refresh is posted, so any data change is made
		// first.
		super.onResume();
		LogDebugger.info(TAG, "onResume " + mClassName + " updateSomeFlag " + updateSomeFlag);
		runningFlag = true;
		if(updateSomeFlag)
			onUpdateSomeData();
		// Posted rather than called, so onRefreshTopbar runs on the next handler turn after the
		// resume finishes.
		sendMessage(REFRESH_TOPBAR);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// From here on Request.run skips new requests and drops most results until onStart or
		// onResume sets the flag again.
		runningFlag = false;
		LogDebugger.info(TAG, "onPause " + mClassName);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		runningFlag = false;
		LogDebugger.info(TAG, "onStop " + mClassName);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy; the shared static pool keeps running.
		destroyFlag = true;
		LogDebugger.info(TAG, "onDestroy " + mClassName);
		System.gc();
	}
	
	/**
	 * 准备数据 (用于异步)
	 */
	public void onPrepareData(){}
	
	/**
	 * 数据的局部变化刷新   (用户OnResume时 判断是否需要刷新局部)
	 */
	public void onUpdateSomeData(){
		// The base version only clears the flag; an override that does not call super must clear
		// it itself, or the update repeats on every onResume.
		updateSomeFlag = false;
	}
	
	/**
	 * Lets another screen mark this one for a partial refresh on its next onResume.
	 */
	public void setUpdateSome(boolean needUpdate){
		updateSomeFlag = needUpdate;
	}
	
	/**
	 * 刷新操作 (用于消息队列)
	 */
	protected void onRefresh(){};
	
	/**
	 * 刷新列表数据
	 */
	protected void onRefreshList(){}
	
	/**
	 * 处理消息
	 */
	protected void onHandleMessage(Message msg){}
	
	/**
	 * 更新UI显示
	 */
	public void updateUI(){
		// Reached through UPDATE_UI from callUpdateUI; the base version only refreshes the top
		// bar.
		onRefreshTopbar();
	}
	
	/**
	 * 更新顶部sdk栏
	 */
	public void onRefreshTopbar() {
		
	}

	public void hideKeyboard(View v){  
		// A null view is ignored; hiding needs the view's window token, so the view must be
		// attached.
		if(v != null){
	        InputMethodManager imm = (InputMethodManager) getSystemService(  INPUT_METHOD_SERVICE);    
	        // Both helpers act only when the input method manager reports itself active.
	        if ( imm != null && imm.isActive()) {    
	            imm.hideSoftInputFromWindow( v .getWindowToken() ,0);    
	        }    
		}
    }
	
	/**
	 * Needs a focusable view; a null view is ignored like in hideKeyboard.
	 */
	public void showKeyBoard(View v){  
		if(v != null){
	        InputMethodManager imm = (InputMethodManager) getSystemService(  INPUT_METHOD_SERVICE);    
	        if ( imm != null && imm.isActive()) {    
	            imm.showSoftInput( v ,0);    
	        }    
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the system default never runs; doBack decides between
		// finishing and navigating inside the main activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * One field shared by every popup here. Each new popup overwrites it, so a dismiss in an older
	 * popup's listener acts on whichever dialog was created last.
	 */
	public Dialog dialog ;
	/**
	 * Toggled by the card's face and QR views and passed to ShowUCardImg; popUserCard resets it to
	 * true for each new card.
	 */
	boolean isCardShowFace = true;  //名片当前是否显示头像
	/**
	 * 显示一个提示对话框
	 */
	public void showAlertDialog(String title,String content,OnClickListener onClickListener){
		// Without a cancel callback, cancel only closes the dialog.
		showAlertDialog(title,content,onClickListener,null);
	}
	
	/**
	 * 显示一个提示对话框
	 * @param onClickListener1 确定按钮的回调
	 * @param onClickListener2 取消按钮的回调
	 */
	public void showAlertDialog(String title,String content,final OnClickListener onClickListener1,final OnClickListener onClickListener2){
		// The dialog is shown before its window attributes are changed. Width is two thirds of
		// ObtaVan.layoutW in landscape and nine tenths otherwise: for layoutW 900 that is 600 or
		// 810 pixels.
		View rootView = View.inflate(this, getLayoutId("qt_dialog_normal"), null);
		dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(rootView);
		dialog.show();
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		if (ObtaVan.QTScreenOrientation.equals("landscape"))
			params.width =  ObtaVan.layoutW*2/3;
		else
			params.width =  ObtaVan.layoutW*9/10;
		// A zero y offset places the dialog at its default gravity position.
		params.y = 0;
		dialog.getWindow().setAttributes(params);
		
		TextView qt_dialog_title = (TextView) rootView.findViewById(getId("qt_dialog_title"));
		TextView qt_dialog_msg= (TextView) rootView.findViewById(getId("qt_dialog_msg"));
		
		qt_dialog_title.setText(title);
		qt_dialog_msg.setText(content);
		
		//取消按钮
		rootView.findViewById(getId("qt_date_picker_action1")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// qt_date_picker_action1 acts as cancel: it dismisses and then runs the second
				// listener if one was given.
				if(onClickListener2 != null)
					onClickListener2.onClick(v);
			}
		});
		
		//确定按钮
		rootView.findViewById(getId("qt_date_picker_action2")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// qt_date_picker_action2 acts as confirm and runs the first listener after
				// dismissing.
				if(onClickListener1 != null)
					onClickListener1.onClick(v);
				
			}
		});
	}
	
	/**
	 * 显示名片对象(上半部分用户头像,下半部分用户操作)
	 */
	public  void popUserCard(UserModel user){
		// A null user shows nothing.
		if(user == null)
			return;
		// If any popup is already showing, this call only closes it and returns, so a second tap
		// on a face closes the open card instead of opening another.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			return;
		}
		
		View rootView = View.inflate(this, getLayoutId("qt_dialog_usercard"), null);
		dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(rootView);
		dialog.show();
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		if (ObtaVan.QTScreenOrientation.equals("landscape"))
			params.width =  ObtaVan.layoutW*2/3;
		else
			params.width =  ObtaVan.layoutW*9/10;
		dialog.getWindow().setAttributes(params);
		
		ImageView qt_card_img_close =  (ImageView) rootView.findViewById(getId("qt_card_img_close"));
		final ImageView qt_card_img_more =  (ImageView) rootView.findViewById(getId("qt_card_img_more"));
		final ImageView qt_card_img_face = (ImageView)rootView.findViewById(getId("qt_card_img_face"));
		final ImageView qt_card_img_dcode= (ImageView)rootView.findViewById(getId("qt_card_img_dcode"));
		TextView qt_card_txt_name= (TextView)rootView.findViewById(getId("qt_card_txt_name"));
		TextView qt_card_txt_qtid= (TextView)rootView.findViewById(getId("qt_card_txt_qtid"));
		LinearLayout qt_card_plate_tools =  (LinearLayout) rootView.findViewById(getId("qt_card_plate_tools"));
		ImageView qt_card_img_action1 =  (ImageView) rootView.findViewById(getId("qt_card_img_action1"));
		ImageView qt_card_img_action2 =  (ImageView) rootView.findViewById(getId("qt_card_img_action2"));
		ImageView qt_card_img_action3 =  (ImageView) rootView.findViewById(getId("qt_card_img_action3"));
		final TextView qt_card_txt_tag_1= (TextView)rootView.findViewById(getId("qt_card_txt_tag1"));
		final TextView qt_card_txt_tag_2= (TextView)rootView.findViewById(getId("qt_card_txt_tag2"));
		final TextView qt_card_txt_tag_3= (TextView)rootView.findViewById(getId("qt_card_txt_tag3"));
		final TextView qt_card_txt_tag_4= (TextView)rootView.findViewById(getId("qt_card_txt_tag4"));
		final TextView qt_card_txt_tag_5= (TextView)rootView.findViewById(getId("qt_card_txt_tag5"));
		final TextView qt_card_txt_tag_6= (TextView)rootView.findViewById(getId("qt_card_txt_tag6"));
		
		// Every new card starts with the face visible and the QR code hidden.
		isCardShowFace = true;
		
		//判断是不是自己
		if(ObtaVan.getLoginInfo(BaseActivity.this).getUserid().equals(user.getUserid())){
			// On your own card the tool row (message, PK, friend) is hidden, because the logged-in
			// user id equals the card's user id.
			qt_card_plate_tools.setVisibility(View.GONE);
		}else{
			qt_card_plate_tools.setVisibility(View.VISIBLE);
		}
		
		//控制添加好友/是否是好友
		qt_card_img_action3.setTag(user.getUserid());
		// Only the string "1" counts as a friend: friends get the say-hello action and anyone else
		// gets the friend-invite action. Both read the user id back from the view tag.
		if("1".equals(user.getIs_friend())){
			qt_card_img_action3.setImageResource(getDrawableId("qt_icon_card_action4"));
			qt_card_img_action3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String fid = v.getTag().toString();
					doSayHello(fid);
				}
			});
		}else{
			qt_card_img_action3.setImageResource(getDrawableId("qt_icon_card_action3"));
			qt_card_img_action3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String fid = v.getTag().toString();
					doInviteFriend(fid);
				}
			});
		}
	
		
		// Side length in pixels of the QR bitmap, taken from the qt_card_img_user_size dimension.
		int dcodeSize = (int) mContext.getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_card_img_user_size"));  //二维码宽高
		// The second text line shows the user's PK text when present and otherwise "QTID:"
		// followed by the user id.
		qt_card_txt_name.setText(user.getNickname());
		if(StringUtils.isNull(user.getPktxt()))
		    qt_card_txt_qtid.setText("QTID:" + user.getUserid());          //QTID
		else
			qt_card_txt_qtid.setText(user.getPktxt());
		ImageLoader.getInstance().displayImage(user.getFace_url(), qt_card_img_face, circularOptions);  //用户头像
		try {
			// The URL in the QR code uses the ManifestUtil UCode when it is non-empty and
			// otherwise the market code. Any failure, including QR creation, is logged and leaves
			// the QR view without a bitmap.
			String ucode = ManifestUtil.getMarketCode(this);
			String code = ManifestUtil.getUCode(mContext);
			if(!StringUtils.isNull(code))
				ucode = code;
			String appid = Config.getAPPID(BaseActivity.this);
			String userUrl = RequestConstant.getUserUrl(appid, ucode, user.getUserid());
			qt_card_img_dcode.setImageBitmap(DCodeUtils.Create2DCode(userUrl +"",dcodeSize,dcodeSize));  //用户二维码
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//更多按钮
		qt_card_img_more.setTag(user.getUserid());
		//关闭窗口
		qt_card_img_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the shared field, which at this point still refers to this card unless
				// another popup has replaced it.
				dialog.dismiss();
			}
		});
		qt_card_img_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  //查看更多用户信息
				String uid = v.getTag().toString();
				dialog.dismiss();
				// Opening the user page, and the message screen below, happens only when
				// ObtaVan.qt_main_activity is a QTMainActivity; then this activity finishes.
				// Otherwise the tap only closes the card.
				if(ObtaVan.qt_main_activity != null && ObtaVan.qt_main_activity instanceof QTMainActivity){
					((QTMainActivity) ObtaVan.qt_main_activity).showUserPage(uid);
					finish();
				}
			}
		});
		
		//查看大图/恢复头像与二维码
		OnClickListener faceDcodeClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag flips first, so the first tap shows the QR code and the second brings
				// the face back.
				isCardShowFace = !isCardShowFace;
				ShowUCardImg(isCardShowFace);
			}
		};
		
		qt_card_img_face.setOnClickListener(faceDcodeClick);  //查看用户大图
		qt_card_img_dcode.setOnClickListener(faceDcodeClick);  //二维码与头像互换
		
		//接受邀约/呼叫PK
		if(canPk){
			// With PK on, this button asks for PK options for the card's user with an empty room
			// id.
			qt_card_img_action2.setTag(user.getUserid());
			qt_card_img_action2.setImageResource(getDrawableId("qt_icon_card_action2"));
			qt_card_img_action2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String uid = v.getTag().toString();
					doShowPK(uid, "");
				}
			});
		}else{
			// With PK off, the slot shows a QR icon and reuses the face/QR toggle.
			qt_card_img_action2.setImageResource(getDrawableId("qt_icon_dcode"));
			qt_card_img_action2.setOnClickListener(faceDcodeClick);
		}
		
		//发送留言
		qt_card_img_action1.setTag(user.getUserid());
		qt_card_img_action1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {   //跳转到留言页面
				String uid = v.getTag().toString();
				dialog.dismiss();
				if(ObtaVan.qt_main_activity != null && ObtaVan.qt_main_activity instanceof QTMainActivity){
					((QTMainActivity) ObtaVan.qt_main_activity).showMsgSend(uid);
					finish();
				}
			}
		});
		
		//显示标签
		String tag_str = user.getTags();
		try {
			// tags must be a JSON array of strings; anything unparsable throws, the error is
			// logged, and all tag views keep their layout visibility. Only the first six entries
			// have views, so more are ignored.
			JSONArray jSONArray = new JSONArray(tag_str);
			int len = jSONArray.length();
			for(int i=0;i<len;i++){
				String txt = jSONArray.getString(i);
				// An empty entry keeps its position, so its tag view stays as laid out and later
				// entries still use their own slots.
				if(! StringUtils.isNull(txt)){
					int r = 6;  //随机数
					// index is one more than RandomUtil.getRandomNum(6) and picks the drawable
					// named "qt_icon_tagbg" plus that number as the tag background.
					int index = RandomUtil.getRandomNum(r) + 1;
					
					//标签背景
					if(i == 0){
						qt_card_txt_tag_1.setVisibility(View.VISIBLE);
						qt_card_txt_tag_1.setText(" " + txt + " ");
						qt_card_txt_tag_1.setBackgroundResource(getDrawableId("qt_icon_tagbg" + index));
					}else if(i == 1){
						qt_card_txt_tag_2.setVisibility(View.VISIBLE);
						qt_card_txt_tag_2.setText(" " + txt + " ");
						qt_card_txt_tag_2.setBackgroundResource(getDrawableId("qt_icon_tagbg" + index));
					}else if(i == 2){
						qt_card_txt_tag_3.setVisibility(View.VISIBLE);
						qt_card_txt_tag_3.setText(" " + txt + " ");
						qt_card_txt_tag_3.setBackgroundResource(getDrawableId("qt_icon_tagbg" + index));
					}else if(i == 3){
						qt_card_txt_tag_4.setVisibility(View.VISIBLE);
						qt_card_txt_tag_4.setText(" " + txt + " ");
						qt_card_txt_tag_4.setBackgroundResource(getDrawableId("qt_icon_tagbg" + index));
					}else if(i == 4){
						qt_card_txt_tag_5.setVisibility(View.VISIBLE);
						qt_card_txt_tag_5.setText(" " + txt + " ");
						qt_card_txt_tag_5.setBackgroundResource(getDrawableId("qt_icon_tagbg" + index));
					}else if(i == 5){
						qt_card_txt_tag_6.setVisibility(View.VISIBLE);
						qt_card_txt_tag_6.setText(" " + txt + " ");
						qt_card_txt_tag_6.setBackgroundResource(getDrawableId("qt_icon_tagbg" + index));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * pickId and camaraId become the request codes for gallery and camera. The built-in handling
	 * in onActivityResult applies only when callers pass FLAG_CHOOSE_IMG and FLAG_CHOOSE_PHONE.
	 */
	public  void popPickPic(final int pickId,final int camaraId){
		View rootView = View.inflate(this, getLayoutId("qt_dialog_select_pic"), null);
		dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(rootView);
		dialog.show();
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The window is as wide as ObtaVan.layoutW and its y offset is set to the screen height.
		params.y = ObtaVan.screenH;
		params.width = ObtaVan.layoutW;
		dialog.getWindow().setAttributes(params);
		
		// 拍照
		((Button) rootView.findViewById(getId("qt_btn_pic1"))).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The name is the class name, an underscore, the current milliseconds and ".jpg";
				// it is stored before launch so the camera result can rebuild the same path.
				localTempImageFileName = BaseActivity.this.TAG + "_" + System.currentTimeMillis() + ".jpg";
				// The output file is requested only when external storage is mounted; the parent
				// folder is created first because the camera app writes straight to that path.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					File f = new File(Config.FILE_PIC_SCREENSHOT, localTempImageFileName);
					if(!f.getParentFile().exists())
						f.getParentFile().mkdirs();
					Uri u = Uri.fromFile(f);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				}
				// The camera is launched even without mounted storage, and then no output extra is
				// set.
				startActivityForResult(intent, camaraId);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		
		//选择照片
		((Button) rootView.findViewById(getId("qt_btn_pic2"))).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				// Restricting the pick to image/jpeg limits what the gallery offers.
				intent.setType("image/jpeg");
				startActivityForResult(intent, pickId);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		//取消
		((Button) rootView.findViewById(getId("qt_btn_pic_cancel"))).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
	
	//返回
	public void doBack() {  
		// A full activity closes itself; an embedded one asks the main activity to step back and
		// does nothing if that instance is null.
		if(isFullActivity)
		    finish();
		else{
			if (QTMainActivity.getInstance() != null)
				QTMainActivity.getInstance().doBack();
		}
	}
	
	
	public void callUpdateUI(){
		// Safe from any thread in the sense that the UI update is queued to the handler rather
		// than run directly.
		sendMessage(UPDATE_UI);
	}
	
	protected void doAsync(Runnable runnable){
		// Runs the runnable on the shared two-thread pool; results must reach the UI through
		// sendMessage.
		mThreadPool.execute(runnable);
	}
	
	protected String[] getStringArray(int resId){
		return mResources.getStringArray(resId);
	}
	
	protected Drawable getDrawableImg(int resId){
		return mResources.getDrawable(resId);
	}
	
	public  final void sendMessage(int content) {
		// All sendMessage variants wrap the arguments in a Message from the activity's handler, so
		// code on any thread can queue work for the thread that created the activity.
		mHandler.sendMessage(mHandler.obtainMessage(content));
	}
	public  final void sendMessage(int what,int arg1,int arg2){
		mHandler.sendMessage(mHandler.obtainMessage(what,arg1,arg2));
	}
	protected final void sendMessageDelayed(int content,long delay){
		mHandler.sendMessageDelayed(mHandler.obtainMessage(content),delay);
	}
	protected final void sendMessageDelayed(int content,int arg1,int arg2,long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(content,arg1,arg2),delay);
	}
	public  final void sendMessage(int content,Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(content,obj));
	}
	protected final void sendMessageDelayed(int content,Object obj,long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(content,obj),delay);
	}
	protected final void sendMessage(int content,int arg1,int arg2,Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(content,arg1,arg2,obj));
	}
	protected final void removeMessages(int what){
		mHandler.removeMessages(what);
	}
	//消息处理队列
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler has no explicit Looper, so it binds to the thread that builds the
			// activity, and all state changes below run there.
			super.handleMessage(msg);
			switch (msg.what) {
			// Loading state: spinner and "Loading..." shown, icon hidden, panel raised above the
			// content and made unclickable so taps cannot start a reload.
			case SHOW_PROGRESS:   //显示加载页面  
				mShowPlant.bringToFront();
				mShowBar.setVisibility(View.VISIBLE);
				mShowImg.setVisibility(View.INVISIBLE);
				mShowText.setVisibility(View.VISIBLE);
				mShowText.setText("Loading...");
				mShowPlant.setVisibility(View.VISIBLE);
				mShowPlant.setClickable(false);
				break;
			case NETWORK_ERROR:        //请求出错,点击可重新加载
				mShowPlant.bringToFront();
				mShowImg.setVisibility(View.VISIBLE);
				mShowImg.setImageResource(getDrawableId("qt_icon_empty"));
				mShowBar.setVisibility(View.GONE);
				mShowText.setVisibility(View.VISIBLE);
				mShowText.setText("Network Error");
				mShowPlant.setVisibility(View.VISIBLE);
				// Only the error state makes the panel clickable, which enables the debounced
				// tap-to-retry set up in init.
				mShowPlant.setClickable(true);
				break;
			case DATA_EMPTY:   //显示没有数据
				mShowPlant.bringToFront();
				mShowImg.setVisibility(View.VISIBLE);
				mShowBar.setVisibility(View.GONE);
				mShowText.setVisibility(View.VISIBLE);
				// The icon is first shown and then hidden again, so the empty state shows only the
				// "No Data" text.
				mShowImg.setVisibility(View.INVISIBLE);
				mShowText.setText("No Data");
				mShowPlant.setVisibility(View.VISIBLE);
				mShowPlant.setClickable(false);
				break;
			case REMOVE_PROGRESS:  //隐藏提示页面
				// Only hides the panel; clickability is left as the last state set it.
				mShowPlant.setVisibility(View.INVISIBLE);
				break;
			case REFRESH:          //局部刷新
				onRefresh();
				break;
			case REFRESH_LIST:    
				onRefreshList();
				break;
			case UPDATE_UI:             //更新UI
				updateUI();
				break;
			case REFRESH_TOPBAR:             
				onRefreshTopbar();
				break;
			case MSG_SHOW_CARD:     //显示名片对象
				// Anything other than a UserModel in obj is ignored.
				if(msg.obj instanceof UserModel)
					popUserCard((UserModel) msg.obj);
				break;
			case MSG_SHOW_PK:      //显示PK数据
				// obj must be the PK JSON string; popPKDialog ignores an empty one.
				popPKDialog((String) msg.obj);
				break;
			default:
				// Codes not consumed above, including those the subclasses define, go here.
				onHandleMessage(msg);
				break;
			}
		}
	};
	
	/**
	 * 拼接url
	 */
	public String getFullUri(String url,String values){
		// Plain concatenation: "a/b" with "?x=1" becomes "a/b?x=1", and null values return the url
		// unchanged. Request uses this as its cache key.
		if(values != null)
			url += values.toString();
		return url;
	}
	
	public String getFullUri(String url,ArrayList params){
		 // Builds a query string: url "u" with pairs x=1 and y=2 becomes "u?x=1&y=2". Names and
		 // values are appended as given, without encoding, and a null or empty list returns the
		 // url unchanged.
		 if(params != null && params.size()>0){
			 url += "?";
			 for(int i=0;i<params.size();i++){
				 if(i != 0)
					 url += "&";
				 NameValuePair pair = (NameValuePair)params.get(i);
				  url += pair.getName() + "=" + pair.getValue();
			 }
		 }
	    return url;
	}
	
	/**
	 * 加载资源
	 */
	public int getId(String resName){
		// These lookups find ids by name through ResourceUtil rather than through the generated R
		// class.
		return ResourceUtil.getId(this, resName);
	}
	
	public int getLayoutId(String resName){
		return ResourceUtil.getLayoutId(this, resName);
	}
	
	public int getStringId(String resName){
		return ResourceUtil.getStringId(this, resName);
	}
	
	protected int getDrawableId(String resName){
		return ResourceUtil.getDrawableId(this, resName);
	}
	
	protected int getStyleId(String resName){
		return ResourceUtil.getStyleId(this, resName);
	}
	
	protected int getColorId(String resName){
		return ResourceUtil.getColorId(this, resName);
	}
	
	/**
	 * 重置头部栏状态
	 */
	private void resetTopbarBarUI() {
		// The shown children are all hidden except the logo icon; for embedded screens the reset
		// is passed to the main activity.
		if(isFullActivity){
			if(qt_main_topbar_img_icon != null){
				qt_main_topbar_img_icon.setVisibility(View.VISIBLE);
				qt_main_topbar_img_icon.setImageResource(ResourceUtil.getDrawableId(this, "qt_main_logo"));
				qt_main_topbar_img_face.setVisibility(View.GONE);
				qt_main_topbar_img_back.setVisibility(View.GONE);
			    qt_main_topbar_title.setVisibility(View.GONE);
			    qt_main_topbar_title2.setVisibility(View.GONE);
			    qt_main_topbar_title2_sub.setVisibility(View.GONE);
			    qt_main_topbar_right_plate.setVisibility(View.GONE);
			    qt_main_topbar_img_fun.setVisibility(View.GONE);
			    qt_main_topbar_switch_fun.setVisibility(View.GONE);
			}
		}else{
			if(QTMainActivity.getInstance() != null)
			    QTMainActivity.getInstance().resetTopbarBarUI();
		}
	}

	public void setTopbarImgIcon(Drawable drawable){
		// A null drawable keeps the current icon but still shows it and hides the face and back
		// views.
		if(isFullActivity){
			if(qt_main_topbar_img_icon != null){
				qt_main_topbar_img_icon.setVisibility(View.VISIBLE);
				if(drawable != null)
					qt_main_topbar_img_icon.setImageDrawable(drawable);
				qt_main_topbar_img_face.setVisibility(View.GONE);
				qt_main_topbar_img_back.setVisibility(View.GONE);
			}
		}else{
			if(QTMainActivity.getInstance() != null)
			    QTMainActivity.getInstance().setTopbarImgIcon(drawable);
		}
	}
	
	//设置顶部栏为后退按钮
	public void setTopbarImgBack(){
		// The icon is made INVISIBLE, not GONE, so it still holds its space while the back arrow
		// is shown.
		if(isFullActivity){
			if(qt_main_topbar_img_icon != null){
				qt_main_topbar_img_icon.setVisibility(View.INVISIBLE);
				qt_main_topbar_img_face.setVisibility(View.GONE);
				qt_main_topbar_img_back.setVisibility(View.VISIBLE);
			}
		}else{
			if(QTMainActivity.getInstance() != null)
			    QTMainActivity.getInstance().setTopbarImgBack();
		}
	}
	

	/**
	 * The face image loads through the circular options, so it shows qt_default_avatar until the
	 * URL loads or when it fails.
	 */
	public void setTopbarImgFace(String url){
		if(isFullActivity){
			if(qt_main_topbar_img_icon != null){
				qt_main_topbar_img_icon.setVisibility(View.INVISIBLE);
				qt_main_topbar_img_face.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(url, qt_main_topbar_img_face, circularOptions);  //用户头像
			    qt_main_topbar_img_back.setVisibility(View.GONE);
			}
		}else{
			if(QTMainActivity.getInstance() != null)
			    QTMainActivity.getInstance().setTopbarImgFace(url);
		}
	}
	
	/**
	 * All the title setters need the top bar, which is checked through the icon view.
	 */
	public void setTopbarTitle(String str){
		if(isFullActivity){
			if(qt_main_topbar_img_icon != null){
				qt_main_topbar_title.setText(str);
				qt_main_topbar_title.setVisibility(View.VISIBLE);
			}
		}else{
			if(QTMainActivity.getInstance() != null)
			    QTMainActivity.getInstance().setTopbarTitle(str);
		}
	}
	
	/**
	 * Shows both the main and sub titles; neither is hidden by setTopbarTitle.
	 */
	public void setTopbarTitle2(String str,String sub_str){
		if(isFullActivity){
			if(qt_main_topbar_img_icon != null){
				qt_main_topbar_title2.setText(str);
				qt_main_topbar_title2_sub.setText(sub_str);
				qt_main_topbar_title2.setVisibility(View.VISIBLE);
				qt_main_topbar_title2_sub.setVisibility(View.VISIBLE);
			}
		}else{
			if(QTMainActivity.getInstance() != null)
			    QTMainActivity.getInstance().setTopbarTitle2(str,sub_str);
		}
	}
	
	/**
	 * 设置顶部栏的功能按钮
	 */
	public void setTopbarFunc(){
		// Clicks on the settings icon go to handleFuncClick, which subclasses override; a new
		// listener is attached on every call.
		if(isFullActivity){
			if(qt_main_topbar_img_fun_setting != null){
				qt_main_topbar_img_fun_setting.setVisibility(View.VISIBLE);
				qt_main_topbar_img_fun_setting.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handleFuncClick();
					}
				});
			}
		}else{
			if(QTMainActivity.getInstance() != null)
			    QTMainActivity.getInstance().setTopbarFunc();
		}
	}
	
	/**
	 * 设置顶部栏的功能按钮
	 */
	public void setTopbarFunc(String txt,OnClickListener listener){
		// The text plate, the function image and the switch share the right side of the bar: each
		// setTopbarFunc variant shows one and hides the other two, and only this no-drawable
		// variant leaves the settings icon alone.
		if(isFullActivity){
			if(qt_main_topbar_img_icon != null){
				qt_main_topbar_txt_fun.setText(txt);
				qt_main_topbar_right_plate.setOnClickListener(listener);
				qt_main_topbar_right_plate.setVisibility(View.VISIBLE);
				 qt_main_topbar_img_fun.setVisibility(View.GONE);
				 qt_main_topbar_switch_fun.setVisibility(View.GONE);
			}
		}else{
			if(QTMainActivity.getInstance() != null)
			    QTMainActivity.getInstance().setTopbarFunc(txt,listener);
		}
	}
	/**
	 * 设置顶部栏的功能按钮
	 */
	public void setTopbarFunc(Drawable drawable,OnClickListener listener){
		// The listener goes on the image itself; the text plate is hidden so its earlier listener
		// no longer receives taps.
		if(isFullActivity){
			if(qt_main_topbar_img_icon != null){
				qt_main_topbar_img_fun.setImageDrawable(drawable);
				qt_main_topbar_img_fun.setOnClickListener(listener);
				 qt_main_topbar_right_plate.setVisibility(View.GONE);
				 qt_main_topbar_img_fun.setVisibility(View.VISIBLE);
				 qt_main_topbar_switch_fun.setVisibility(View.GONE);
			}
		}else{
			if(QTMainActivity.getInstance() != null)
			    QTMainActivity.getInstance().setTopbarFunc(drawable, listener);
		}
	}
	
	/**
	 * The checked state is set before the listener is attached, so defaultState does not fire the
	 * new listener.
	 */
	public void setTopbarFunc(String on_str,String off_str,OnCheckedChangeListener listener,boolean defaultState){
		if(isFullActivity){
			if(qt_main_topbar_img_icon != null){
				 qt_main_topbar_right_plate.setVisibility(View.GONE);
				 qt_main_topbar_img_fun.setVisibility(View.GONE);
				 qt_main_topbar_switch_fun.setVisibility(View.VISIBLE);
				 qt_main_topbar_switch_fun.setTextOnAndOff(on_str, off_str);
				 qt_main_topbar_switch_fun.setChecked(defaultState);
				 qt_main_topbar_switch_fun.setOnCheckedChangeListener(listener);
			}
		}else{
			if(QTMainActivity.getInstance() != null)
			    QTMainActivity.getInstance().setTopbarFunc(on_str,off_str,listener,defaultState);
		}
	}
	
	/**
	 * 重要
	 * 接收从销毁的activity传递过来 的消息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery result goes through the crop screen, whose result comes back as
		// FLAG_MODIFY_FINISH; a cancelled pick, or a null intent, does nothing.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) 
		{//通过图库选择照片
			LogDebugger.println("onActivityResult FLAG_CHOOSE_IMG");
			if(data != null){

				Uri originaluri = data.getData(); 
				// A URI with an authority is a content URI, so the file path is read from its DATA
				// column. A URI without one is used as a file path directly.
				if(!TextUtils.isEmpty(originaluri.getAuthority())){
					// A null cursor, no row, or no DATA column ends with the qt_string_no_pic
					// toast and no crop.
					Cursor cursor = getContentResolver().query(originaluri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null); 
					if (null == cursor) { 
						ToastUtil.showToast(BaseActivity.this, getStringId("qt_string_no_pic"));
						return; 
					} 
					String path = null;
					// The column index is checked first because getColumnIndex returns -1 when the
					// provider lacks DATA.
					if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0)
						path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
					cursor.close(); 
					if (null == path) {
						ToastUtil.showToast(BaseActivity.this, getStringId("qt_string_no_pic"));
						return;
					}
					LogDebugger.println("path=" + path);
				
					// The crop screen gets the path under the "path" extra and is started for
					// FLAG_MODIFY_FINISH.
					Intent intent=new Intent(BaseActivity.this,CropImageActivity.class);
					intent.putExtra("path",path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}else{
					String path = originaluri.getPath();
					LogDebugger.println("path=" + path);
					Intent intent=new Intent(BaseActivity.this,CropImageActivity.class);
					intent.putExtra("path",path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		}
		else if(requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK){ //通过拍照选择照片
			// The capture result is found by rebuilding the path from localTempImageFileName, so
			// this relies on the same instance that launched the camera.
			File f = new File(Config.FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent=new Intent(BaseActivity.this,CropImageActivity.class);
			intent.putExtra("path",f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		}else if(requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK){ //图像裁切完成并获取到路径
			// The cropped path is handed to the subclass as PICK_IMG_SUCCESS through
			// onHandleMessage; a missing intent posts nothing.
			if(data != null)
				sendMessage(PICK_IMG_SUCCESS, data.getStringExtra("path"));
		}
	}
	
	/**
	 * 上传用户头像
	 */
	protected void uploadPic(String pathName){
		File file = new File(pathName);
		// A missing file does nothing: no progress panel and no request.
		if (file.exists()) {  //文件是否存在
			ArrayList<File> list = new ArrayList<File>(1);
			list.add(file);
			sendMessage(SHOW_PROGRESS);
			
			//数据转换
			QTRequestExecutor.doAsync(new UploadFaceRequest(this, RequestConstant.getUploadFaceUrl(), list));
		}
	}
	
	/** 
	* 根据手机的分辨率从dp 的单位 转成为 px(像素) 
	*/
	public int convertDpToPixel( float dp ) { 
		// Scale is densityDpi over 160 and the product is truncated: at 480 dpi the scale is 3, so
		// 10.5 dp gives 31 pixels.
		final float scale = getResources().getDisplayMetrics().densityDpi / 160f; 
		return ( int )(dp * ( scale )); 
	}
	
	public void sendBroadcastUpdateUI(){
		// Sent through BroadcastUtil with the action "qt_BROADCAST_UPDATE_UI".
		Intent intent =new Intent("qt_BROADCAST_UPDATE_UI");
    	BroadcastUtil.sendBroadcast(mContext, intent);
	}

	//是否显示二维码
	protected void ShowUCardImg(Boolean isShowFace){
		// Looks the card views up in the current shared dialog; if another popup has replaced the
		// card, the views are not found and nothing changes.
		if(dialog != null && dialog.getWindow().getDecorView() != null){
		    View rootView = dialog.getWindow().getDecorView();
		    ImageView qt_card_img_face = (ImageView) rootView.findViewById(getId("qt_card_img_face"));
		    ImageView qt_card_img_dcode = (ImageView)rootView.findViewById(getId("qt_card_img_dcode"));
		    if(qt_card_img_face != null && qt_card_img_dcode != null){
		    	// Face and QR code sit in the same place, and exactly one of them is VISIBLE at a
		    	// time.
		    	if(isShowFace){
		    		qt_card_img_face.setVisibility(View.VISIBLE);
		    		qt_card_img_dcode.setVisibility(View.INVISIBLE);
			    }else{
			    	qt_card_img_face.setVisibility(View.INVISIBLE);
			    	qt_card_img_dcode.setVisibility(View.VISIBLE);
			    }
		    }
		}
	}
	
	
	/**
	 * 查询用户信息并显示名片
	 */
	protected void doShowCard(String fid){
		// The progress panel is shown before the request is queued, so it appears even if
		// encryption fails.
		sendMessage(SHOW_PROGRESS);
		//数据转换
		String params = "uid=" + fid;
		String encryptedParams = "";
		try {
			// The request body is "uid=" plus the id, 3DES-encrypted with Config.RANDOM_KEY; if
			// encryption throws, the request still goes out with an empty string.
			encryptedParams = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		QTRequestExecutor.doAsync(new UserInfoRequest(this, RequestConstant.getUserInfoUrl(), encryptedParams));
	}
	
	/**
	 * 邀请成为好友
	 */
	protected void doInviteFriend(String fid){
		// An empty id stops here with a toast, before any progress is shown.
		if(StringUtils.isNull(fid)){
			ToastUtil.showToast(mContext, "fid == null");
			return;
		}
		
		// Same encryption pattern as doShowCard, with the body "fid=" plus the id.
		String params = "fid=" + fid;
		String encryptedParams = "";
		try {
			encryptedParams = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sendMessage(SHOW_PROGRESS);
		
		//数据转换
		QTRequestExecutor.doAsync(new InviteFriendRequest(this, RequestConstant.getFriendRequestUrl(), encryptedParams));
	}
	
    public void doSayHello(String fid){
        // At most one greeting per MAX_HI_TIME (5000 ms): a call 3000 ms after the last accepted
        // one gets the qt_string_hi_often toast, while one after 6000 ms goes through.
        long curTime = System.currentTimeMillis();
        if((curTime - hitime) < MAX_HI_TIME){
            ToastUtil.showToast(mContext,getStringId("qt_string_hi_often"));
            return;
        }
        // The time is stored before the id check, so a call with an empty id still starts a new
        // 5-second wait.
        hitime = curTime;
		if(StringUtils.isNull(fid)){
			ToastUtil.showToast(mContext, "fid == null");
			return;
		}
		// The body carries an empty "body" field after the friend id.
		String params = "fid=" + fid + "&body=";
		String encryptedParams = "";
		try {
			encryptedParams = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMessage(SHOW_PROGRESS);
		QTRequestExecutor.doAsync(new SayHelloRequest(this, RequestConstant.getMsgSendUrl(), encryptedParams));
		
   }
    
    
    /**
     * 弹出分享界面
     * @param title   分享标题
     * @param shareImgUrl  分享图片url地址
     * @param content  分享内容
     * @param bitmap   分享图片data
     * @param url   分享的URL
     */
    public  void  popSharePlate(final String title, final String content, final String shareImgUrl, final Bitmap bitmap, final String url){
    	View rootView = View.inflate(this, getLayoutId("qt_dialog_select_share"), null);

		// The share sheet uses the same y offset and full layout width as the picture picker.
		dialog = new Dialog(this,  getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(rootView);
		dialog.show();
		
		LogDebugger.println("share share url " + url);
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.y = ObtaVan.screenH;
		params.width = ObtaVan.layoutW;
		dialog.getWindow().setAttributes(params);
		
		//c2c出货
		final LinearLayout qt_plate_share_c2c = (LinearLayout) rootView.findViewById(getId("qt_plate_share_c2c"));
		ImageView qt_img_share_c2c = (ImageView) rootView.findViewById(getId("qt_img_share_c2c"));
		TextView qt_txt_share_c2c = (TextView) rootView.findViewById(getId("qt_txt_share_c2c"));
		// The "qt_user_istui" preference, default "0", picks the extra row: "1" opens your own
		// card, "2" opens your user URL in a browser, and any other value leaves the row as the
		// layout sets it.
		String istui = SPUtil.getSP(this, "qt_user_istui", "0");
		if("1".equals(istui)){  //推手
			qt_plate_share_c2c.setVisibility(View.VISIBLE);
			qt_img_share_c2c.setImageResource(getDrawableId("qt_icon_check_c"));
			qt_txt_share_c2c.setText(getStringId("qt_string_c2c_share_title1"));
			qt_plate_share_c2c.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//显示当前用户的名片
					dialog.dismiss();
					// This dismisses the share sheet first, so the card that doShowCard later
					// produces is not swallowed by popUserCard's close-only-when-open check.
					doShowCard(ObtaVan.getLoginInfo(BaseActivity.this).getUserid());
				}
			});
		}else if("2".equals(istui)){
			qt_plate_share_c2c.setVisibility(View.VISIBLE);
			qt_img_share_c2c.setImageResource(getDrawableId("qt_icon_check_u"));
			qt_txt_share_c2c.setText(getStringId("qt_string_c2c_share_title2"));
			qt_txt_share_c2c.getPaint().setUnderlineText(true);  //下划线
			qt_plate_share_c2c.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						
						// Builds the same user URL as the card's QR code; if no browser handles
						// it, the exception is caught and the sheet stays open.
						String ucode = ManifestUtil.getMarketCode(BaseActivity.this);
						String code = ManifestUtil.getUCode(mContext);
						if(!StringUtils.isNull(code))
							ucode = code;
						String appid = Config.getAPPID(BaseActivity.this);
						String userUrl = RequestConstant.getUserUrl(appid, ucode, ObtaVan.getLoginInfo(BaseActivity.this).getUserid());
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(userUrl);
						intent.setData(content_url);
						startActivity(intent);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		//分享
		((Button) rootView.findViewById(getId("qt_btn_share1"))).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both share buttons send the same plain-text intent through a chooser: the title
				// as subject and the content, a space and the url as text.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
				startActivity(Intent.createChooser(intent, title));
			}
		});
		
		//分享
		((Button) rootView.findViewById(getId("qt_btn_share2"))).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
				startActivity(Intent.createChooser(intent, title));
			}
		});
		
		//取消
		((Button) rootView.findViewById(getId("qt_btn_pic_cancel"))).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
			}
		});
    }
    
    
   /**
    * Holds the tab views of the current PK dialog, so a tab click can clear the highlight on its
    * siblings; popPKDialog clears it each time.
    */
   ArrayList pkTabViews = new ArrayList(1);
    /**  ***************************************************PK部分 *************************************************** **/
    protected void doShowPK(final String uid, final String fid){
    	// The room id is always sent: "uid=7&rid=3" when fid is set, "uid=7&rid=" when it is
    	// empty.
    	sendMessage(SHOW_PROGRESS);
		//数据转换
		String params = "uid=" + uid;
		if(!StringUtils.isNull(fid))
			params = params+"&rid="+fid;
		else
			params += "&rid=";
		
		String encryptedParams = "";
		try {
			encryptedParams = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		QTRequestExecutor.doAsync(new PKSelectRequest(this, RequestConstant.getPkselectUrl(), encryptedParams));
    }
    
    /**
     * Set by the PK tabs to the selected model's rid and data.
     */
    String pkRid = "";
    String pkData = "";
    
    //点击头像显示用户名片
    public OnClickListener mFaceClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view's tag must hold the user id; views without a tag do nothing.
			if(v.getTag() != null)
				doShowCard(v.getTag().toString());
		}
	};
	
	//点击图片显示大图
	protected OnClickListener mShowImgClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be a ShowImgModel, whose getImgs value is loaded into a new full-dialog
			// ImageView with the square options.
			if(v.getTag() == null)
				return;
			ImageView imageView = new ImageView(mContext);
			// A separate local dialog is used here, so the shared dialog field and any popup it
			// holds are left alone.
			ImageLoader.getInstance().displayImage(((ShowImgModel) v.getTag()).getImgs(), imageView, rectOptions);
			final Dialog imgDialog = new Dialog(mContext, getStyleId("qt_style_dialog_normal"));
			imgDialog.setContentView(imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					imgDialog.dismiss();
				}
			});
			imgDialog.show();
		}
	};
	
    public void popPKDialog(final String json){
    	// An empty JSON string shows nothing; otherwise any open popup is closed before the PK
    	// dialog replaces it.
    	if(StringUtils.isNull(json) )
    		return;
    	if(dialog != null && dialog.isShowing())
			dialog.dismiss();
    	View rootView = View.inflate(this, getLayoutId("qt_dialog_pk"), null);

		dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(rootView);
		dialog.show();
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		int margin_size = getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "qt_login_margin_size"));
		// The dialog is the content size plus the qt_login_margin_size margin on each side:
		// layoutW 800 and margin 20 give 840 pixels wide.
		params.width = ObtaVan.layoutW + margin_size*2;
		params.height = ObtaVan.layoutH + margin_size*2;
		dialog.getWindow().setAttributes(params);
		
		ImageView qt_pk_close = (ImageView) rootView.findViewById(getId("qt_pk_close"));  //关闭
		final Button qt_pk_btn = (Button) rootView.findViewById(getId("qt_pk_btn"));  //PK按钮
		final TextView qt_pk_txt_showtxt = (TextView) rootView.findViewById(getId("qt_pk_txt_showtxt"));  //规则说明
		LinearLayout qt_pk_plate_tab = (LinearLayout) rootView.findViewById(getId("qt_pk_plate_tab"));
		
		
		//关闭
		qt_pk_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
		
		//创建
		qt_pk_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's tag holds the selected tab's data; with no tabs it stays null and
				// taps do nothing.
				if (v.getTag() == null)
					return;
				String data = v.getTag().toString();
				createPk(data);
			}
		});
		
		// Each PKModel becomes one tab; a null or empty list leaves the tab row and rule text
		// empty.
		ArrayList<PKModel> pkModels = (ArrayList<PKModel>)JsonUtils.bindDataList(json, PKModel.class);
		
		qt_pk_plate_tab.removeAllViews();  //移除所有
		if(pkTabViews != null)
		    pkTabViews.clear();
		if(pkTabViews == null)
		    pkTabViews = new ArrayList(1);
		if(pkModels != null && pkModels.size()>0){
			for(int i=0;i<pkModels.size();i++){
				// Tabs share the row equally through weight 1 and are kept in pkTabViews in the
				// same order.
				View view = mLayoutInflater.inflate(getLayoutId("qt_pk_tab"), null, false);
	    		TextView qt_rank_tab_txt_title = (TextView) view.findViewById(getId("qt_pk_tab_txt_title"));
	    		qt_rank_tab_txt_title.setText(pkModels.get(i).getName()); 
	    		// The first tab starts selected: its rid and data are stored, its data goes on the
	    		// PK button and it gets the highlighted background.
	    		if(i==0) { 
	    			pkRid = pkModels.get(i).getRid();   //默认第一个为选中状态
	    			pkData = pkModels.get(i).getData();
	    			qt_pk_btn.setTag(pkModels.get(i).getData());
		    		view.setBackgroundResource(getDrawableId("qt_rank_tab_bg"));
	    		}else{
		    		view.setBackgroundResource(getDrawableId("qt_rank_tab_bg_unclick"));
	    		}
	    		view.setTag(pkModels.get(i));
	    		view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PKModel model = (PKModel) v.getTag();
						pkRid = model.getRid();
						pkData = model.getData();
						qt_pk_txt_showtxt.setText(Html.fromHtml(model.getRule()));
						qt_pk_btn.setTag(model.getData());
						// Every tab is reset to the unselected background and then only the
						// clicked view is highlighted again, so exactly one tab looks selected.
						for(int k=0;k<pkTabViews.size();k++){ 
							View itemL = (View) pkTabViews.get(k);
							itemL.setBackgroundResource(getDrawableId("qt_rank_tab_bg_unclick"));
							if(v == itemL){
								itemL.setBackgroundResource(getDrawableId("qt_rank_tab_bg"));
							}
						}
					}
				});
	    		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    		p.weight = 1;
	    		qt_pk_plate_tab.addView(view, p);
	    		pkTabViews.add(view);
			}
			// The first model's rule is shown as HTML to match the preselected tab.
			qt_pk_txt_showtxt.setText(Html.fromHtml(pkModels.get(0).getRule()));
		}
    }
    
    /**
     * 创建PK
     */
	final void createPk(String datas){
		sendMessage(SHOW_PROGRESS);
		//数据转换
		String params = "data=" + datas;
		String encryptedParams = "";
		try {
			encryptedParams = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		QTRequestExecutor.doAsync(new PKCreateRequest(this, RequestConstant.getPkCreateUrl(), encryptedParams));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void startPK(){
		// Closes the main SDK activity if it exists and then this one, so the game screen shows
		// again.
		if(QTMainActivity.getInstance() != null)
			QTMainActivity.getInstance().doClose();
		finish();
	}
	
	/**
	 * 弹出邀请其他APP
	 */
	public  void popInviteDialog(final String shareTitle,final String content,final String shareImageUrl,final String url){
		// The SMS text joins the title, two spaces, the url and the image url; the mail text joins
		// the content, a space, the url and the image url. Both launch errors are caught and
		// logged.
		View rootView = View.inflate(this,  getLayoutId("qt_dialog_select_invite"), null);
		dialog = new Dialog(this,  getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(rootView);
		dialog.show();
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.y = ObtaVan.screenH;
		params.width = ObtaVan.layoutW;
		dialog.getWindow().setAttributes(params);
		
		//短信邀请
		((Button) rootView.findViewById(getId("qt_btn_invite1"))).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				try {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					intent.putExtra("sms_body", shareTitle+ "  " + url + shareImageUrl);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//邮件邀请
		((Button) rootView.findViewById(getId("qt_btn_invite2"))).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				try {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
					intent.putExtra(Intent.EXTRA_TEXT, content + " " + url + shareImageUrl);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//取消
		((Button) rootView.findViewById(getId("qt_btn_invite_cancel"))).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
			}
		});
	}
	
	/**
	 * Returns true if any entry parsed from the SDK config's conf3 JSON has a pkmode above 0; a
	 * non-numeric pkmode counts as 0, and a missing config or empty list gives false.
	 */
	public boolean checkPKState(){
		if(ObtaVan.getSdkConfig(this) != null){
			ArrayList<RankConfigModel> models = (ArrayList<RankConfigModel>) JsonUtils.bindDataList(ObtaVan.getSdkConfig(this).getConf3(),RankConfigModel.class);
			if(models != null && models.size()>0){
				int len =  models.size();
			    for(int i=0;i<len;i++){
			    	int value = StringUtils.str2Int(models.get(i).getPkmode(), 0);
			    	if(value > 0)
			    		return true;
			    }
			}
		}
		return false;
	}

	/**
	 * Runnable that makes one HTTP call. It passes the parsed JSON map to onSuccess or onFailure,
	 * which subclasses override.
	 */
	public static class Request
	  implements Runnable
	{
	  /**
	   * Milliseconds to wait inside run before the call; 0 means no wait.
	   */
	  private long delayMillis;
	  /**
	   * Only "get" and "post" send anything; for "get" the post string is ignored.
	   */
	  private String method = "get";
	  private boolean needCache = false;
	  private boolean needProgress = true;
	  private String postStr = "";
	  /**
	   * Used as is for the call and, joined with postStr through getFullUri, as the cache key.
	   */
	  private String uri;
	  /**
	   * The activity whose flags, handler and context the request uses; the request keeps a
	   * reference to it until run returns.
	   */
	  final BaseActivity activity;

	  public Request(BaseActivity activity, String uri)
	  {
	    this(activity, uri, "get", null);
	  }

	  /**
	   * flag is not read. This form differs from the two-argument one only by passing "" instead of a
	   * null post string.
	   */
	  public Request(BaseActivity activity, String uri, boolean flag)
	  {
	    this(activity, uri, "get", "");
	  }

	  public Request(BaseActivity activity, String uri, String method, String postStr)
	  {
	    // Defaults are no delay, progress shown and no cache.
	    this(activity, uri, method, postStr, 0L, true, false);
	  }

	  public Request(BaseActivity activity, String uri, String method, String postStr, boolean needProgress)
	  {
	    this(activity, uri, method, postStr, 0L, needProgress, false);
	  }

	  public Request(BaseActivity activity, String uri, String method, String postStr, boolean needProgress, boolean needCache)
	  {
	    this(activity, uri, method, postStr, 0L, needProgress, needCache);
	  }

	  /**
	   * Every other constructor ends here; only this one sets delayMillis.
	   */
	  public Request(BaseActivity activity, String uri, String method, String postStr, long delayMillis, boolean needProgress, boolean needCache)
	  {
	    this.activity = activity;
	    this.uri = uri;
	    this.method = method;
	    this.postStr = postStr;
	    this.delayMillis = delayMillis;
	    this.needProgress = needProgress;
	    this.needCache = needCache;
	  }

	  protected void onError()
	  {
	    // NETWORK_ERROR is posted 200 ms later. It is used when progress was shown and no usable response
	    // arrived.
	    this.activity.sendMessageDelayed(NETWORK_ERROR, 200L);
	  }

	  protected void onFailure(Map<String, Object> map)
	  {
	    this.activity.sendMessage(REMOVE_PROGRESS);
	    // The progress panel is removed first. The toast then shows the response's "msg" when
	    // present, otherwise the qt_string_request_failure text.
	    if ((map != null) && (map.get("msg") != null)) {
	      ToastUtil.showToast(this.activity.mContext, map.get("msg") + "");
	      return;
	    }
	    ToastUtil.showToast(this.activity.mContext, ResourceUtil.getStringId(this.activity.mContext, "qt_string_request_failure"));
	  }

	  /**
	   * Empty hook for a "0" response; subclasses override it. run calls it directly on its own
	   * thread, so UI work inside it should go through the activity's sendMessage.
	   */
	  protected void onSuccess(Map<String, Object> map)
	  {
	  }

	  public void run()
	  {
	    // The request is dropped entirely once runningFlag is cleared.
	    if (!this.activity.runningFlag) {
	      return;
	    }
	    if (this.needProgress) {
	      // The spinner is posted 100 ms later, while REMOVE_PROGRESS is posted 200 ms after the
	      // response is handled.
	      this.activity.sendMessageDelayed(SHOW_PROGRESS, 100L);
	    }
	    // Counts in-flight requests. The matching decrement is the last step of run.
	    this.activity.activeThreadNum = this.activity.activeThreadNum + 1;
	    if (this.delayMillis > 0L) {
	      try
	      {
	        // An interrupt only ends the delay early; the request still goes out.
	        Thread.sleep(this.delayMillis);
	      }
	      catch (InterruptedException e)
	      {
	      }
	    }
	    String response = null;
	    String cacheFile = "";
	    // With caching on, the last stored successful response is delivered before the network call
	    if (this.needCache)
	    {
	      // With a null postStr the key is the uri alone; with "?a=1" it is the uri followed by
	      // "?a=1".
	      cacheFile = Config.getUrlCacheFileName(this.activity.mContext, this.activity.getFullUri(this.uri, this.postStr));
	      String cached = FileUtil.readFile(cacheFile);
	      if (!StringUtils.isNull(cached))
	      {
	        Map cachedMap = JsonUtils.bindDataToModel(cached);
	        if ((cachedMap != null) && (((String)cachedMap.get("code")).equals("0"))) {
	          // With caching, onSuccess can run twice per request: once with cached data and once with
	          // the fresh response.
	          onSuccess(cachedMap);
	        }
	      }
	    }
	    try
	    {
	      // A method other than "get" or "post" leaves response null, so it is handled like a network
	      // error.
	      if (this.method.equals("get")) {
	        // Any exception from the call is logged under the activity's TAG and leaves response
	        // null.
	        response = HttpConnecter.get(this.uri);
	      } else if (this.method.equals("post")) {
	        response = HttpConnecter.post(this.uri, this.postStr);
	      }
	    }
	    catch (Exception e)
	    {
	      response = null;
	      LogDebugger.error(this.activity.TAG, e.toString());
	    }
	    // Only a body starting with "{" and ending with "}" is parsed. Anything else is treated as an
	    // error.
	    if ((response != null) && (response.startsWith("{")) && (response.endsWith("}")))
	    {
	      // A body that looks like JSON but cannot be turned into a map goes to onFailure(null).
	      Map map = JsonUtils.bindDataToModel(response);
	      if (map != null)
	      {
	        String code = (String)map.get("code");
	        // A "code" entry is required here. "0" means success.
	        if (code.equals("0"))
	        {
	          if (this.needCache) {
	            // Only successful responses are cached, keyed by the full uri plus post string.
	            FileUtil.writerFile(cacheFile, response);
	          }
	          // A fresh success is still cached while the screen is in the background, but
	          // onSuccess runs only if the screen is running.
	          if (this.activity.runningFlag) {
	            onSuccess(map);
	          }
	        }
	        else if ("1001".equals(code))
	        {
	          // Server rejected the session: force a logout
	          ObtaVan.qt_errorLogout(this.activity, (String)map.get("msg"));
	          // Unlike other failures, 1001 reaches onFailure even after runningFlag is cleared.
	          onFailure(map);
	        }
	        else if (this.activity.runningFlag)
	        {
	          onFailure(map);
	        }
	      }
	      else
	      {
	        // This path calls onFailure(null) whether or not the screen is running.
	        onFailure(null);
	      }
	      // When progress was shown, REMOVE_PROGRESS follows every parsed response after 200 ms.
	      if (this.needProgress) {
	        this.activity.sendMessageDelayed(REMOVE_PROGRESS, 200L);
	      }
	    }
	    else if (this.activity.runningFlag)
	    {
	      // With progress shown, errors go through onError. Without it, onFailure(null) shows the
	      // default failure toast.
	      if (this.needProgress) {
	        onError();
	      } else {
	        onFailure(null);
	      }
	    }
	    // Reached on every path after the opening runningFlag check, including failures.
	    this.activity.activeThreadNum = this.activity.activeThreadNum - 1;
	  }
	}
}
