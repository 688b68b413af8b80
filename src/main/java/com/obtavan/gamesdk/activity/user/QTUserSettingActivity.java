/*
 * Edits a user profile (face image, nickname, sex, birthday) and submits it. It has two modes:
 * with a "user" extra it edits that profile, back navigation is offered, and the update URL is
 * used; without one it is the first-login registration form, with a default nickname, a logout
 * action and the register URL. Image picking reports PICK_IMG_SUCCESS, the upload then reports
 * UPLOAD_IMG_SUCCESS, and the returned URL becomes picUrl. The date dialog writes mCalendar and
 * posts messages that refresh its title and the birth field. Submitting validates the fields,
 * builds an encrypted form body, posts it asynchronously, and on success stores the login info and
 * finishes with RESULT_OK.
 */
package com.obtavan.gamesdk.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.picker.QTDatePicker;
import com.obtavan.gamesdk.widget.picker.QTDatePicker.OnDateChangeListener;

import java.util.Calendar;
import java.util.Map;

public class QTUserSettingActivity extends BaseActivity implements View.OnClickListener{
	private EditText qt_edit_nickname;
	private TextView qt_txt_birth;
	EditText qt_edit_sex;
	private ImageView qt_img_user_face;
	private Button qt_btn_submit;
	
	UserModel mUserModel;
	
	private String title = "";
	
	/**
	 * Face URL that is sent on submit; it starts from the model and is replaced after each upload,
	 * and submit refuses to run while it is empty.
	 */
	String picUrl = "";
	
	/**
	 * Index 0 is sent as sex 0 and index 1 as sex 1; the mapping goes by comparing the displayed
	 * text.
	 */
	private String[] sexArrays;
	
	//用户性别选择
	PopupWindow selectPopupWindow = null;		
	
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case PICK_IMG_SUCCESS:
			// The picked image arrives as a String in msg.obj and is handed to the inherited
			// upload.
			uploadPic((String)msg.obj); break;
			
		case UPLOAD_IMG_SUCCESS:
			// From here on, a submit sends the uploaded image URL, not the model's original face.
			picUrl = (String) msg.obj;
			ImageLoader.getInstance().displayImage(picUrl, qt_img_user_face, circularOptions);
			break;
			
		case UPLOAD_DATE_UI:
			// Fired on every picker change; only the dialog title follows, and the birth field
			// stays as it was until confirm.
			if(dialog!=null){
				if(qt_date_picker_title!=null){
					if(mCalendar!=null){
						String dateStr = DateFormatUtils.getDateStr(mCalendar);
						qt_date_picker_title.setText(dateStr);
					}
				}
			}
			break;
			
			case UPLOAD_DATE_PICKER_SUCCESS:
			// Confirm in the date dialog copies the chosen date into the birth field, which is
			// what doComplete later submits.
			if(mCalendar!=null){
				String dateStr = DateFormatUtils.getDateStr(mCalendar);
				qt_txt_birth.setText(dateStr);
			}
			
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		super.onCreate(savedInstanceState);
		
		// Turned off while this screen is open; it is turned back on only through the logout
		// action or back key in registration mode.
		ObtaVan.setMIShow(false);
	}
	
	@Override
	public void onStop() {		
		super.onStop();
	}
	
	@Override
	protected void init() {
		super.init();
		
		Intent intent = null;
		if ((intent = getIntent()) != null) {
			mUserModel = (UserModel) intent.getSerializableExtra("user");
		}
		
		if(mUserModel!=null){
			picUrl = mUserModel.getFace_url();
		}

		title = getString(getStringId("qt_string_account_setting"));
		
		qt_edit_nickname = (EditText) rootView.findViewById(getId("qt_edit_nickname"));
		qt_txt_birth = (TextView) rootView.findViewById(getId("qt_txt_birth"));
		qt_txt_birth.setOnClickListener(this);
		qt_edit_sex = (EditText) rootView.findViewById(getId("qt_edit_sex"));
		qt_edit_sex.setOnClickListener(this);
		qt_img_user_face = (ImageView) rootView.findViewById(getId("qt_img_user_face"));
		qt_img_user_face.setOnClickListener(this);
		qt_btn_submit = (Button) rootView.findViewById(getId("qt_btn_submit"));
		qt_btn_submit.setOnClickListener(this);
		
		sexArrays = getResources().getStringArray(ResourceUtil.getArrayId(this,"qt_arrays_sex"));			
		
		qt_edit_sex.setText(sexArrays[0]);
		
		if(mUserModel!=null){
			//编辑资料
			picUrl = mUserModel.getFace_url();
			ImageLoader.getInstance().displayImage(picUrl, qt_img_user_face, circularOptions);			
			qt_edit_nickname.setText(mUserModel.getNickname());
			
			
			// Only "1" selects the second entry; any other value, null included, shows the first.
			if("1".equals(mUserModel.getSex())){
				qt_edit_sex.setText(sexArrays[1]);
			}else{
				qt_edit_sex.setText(sexArrays[0]);
			}
			
			String birthDayStr = mUserModel.getBirthday();
			// The birthday is stored as seconds, so "1000" becomes 1,000,000 ms below. Text that
			// is not a number, or is zero, gives 0, leaves the field empty and leaves mCalendar
			// null.
			long birthDay = StringUtils.str2Long(birthDayStr, 0L);
			
			if(birthDay>0){
				mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(birthDay * 1000L);
				qt_txt_birth.setText(DateFormatUtils.getDateStr(mCalendar));				
			}
		}else{
			//首次登录
			String nickName = getString(getStringId("qt_string_play"))+ObtaVan.getLoginInfo(mContext).getUserid();
			qt_edit_nickname.setText(nickName);
			
			//默认生日：当前日期往前18年
			mCalendar = Calendar.getInstance();
			// Moves the year back 18 while keeping the current month and day, and uses that as the
			// default birthday.
			mCalendar.set(Calendar.YEAR, (mCalendar.get(Calendar.YEAR)-18));
			qt_txt_birth.setText(DateFormatUtils.getDateStr(mCalendar));
		}		
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onPrepareData() {

	}

	@Override
	public void onRefreshTopbar() {
		setTopbarTitle(title);
		
		// Editing mode gets a back icon; registration mode shows a logout action instead, so it
		// has no back icon.
		if(mUserModel!=null){
			setTopbarImgBack();	
		}else{
			setTopbarFunc(
					getString(getStringId("qt_string_menu_logout")),					
					new View.OnClickListener() {
						public void onClick(View v) {
							ObtaVan.setMIShow(true);
							
							// Logging out returns RESULT_CANCELED, so the caller sees no completed
							// profile.
							ObtaVan.qt_logout(mContext, null);

							Intent intent = new Intent();
							setResult(RESULT_CANCELED,intent);
							finish();							
						}
					});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always cancels, and in registration mode it restores the flag cleared in onCreate.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(mUserModel==null){
				ObtaVan.setMIShow(true);
			}
			
			Intent intent = new Intent();
			setResult(RESULT_CANCELED,
					intent);
			finish();
		}
		// 拦截按键事件，让他无任何操作
		return true;
	}
	

    /**
     * 资料提交
     */
	private void doComplete() {	
		
		final String nickname = qt_edit_nickname.getText().toString();
		String birth_day  = qt_txt_birth.getText().toString();
		
		int sex = 0;//性别
		String sexStr = qt_edit_sex.getText().toString();
		// A sex value of 1 is sent only when the text matches the second array entry exactly; any
		// other text sends 0.
		if(sexStr.equals(sexArrays[1]+""))
			sex = 1;
		else
			sex = 0;
		
		// Checks run in the order face, nickname, birthday; the first failure shows a toast and
		// returns before any request is made.
		if(StringUtils.isNull(picUrl)){
			ToastUtil.showToast(mContext, getStringId("qt_string_setting_face_null"));
			return;
		}
		
		if(StringUtils.isNull(nickname)){
			ToastUtil.showToast(mContext, getStringId("qt_string_setting_nickname_null"));
			return;
		}
		
		if(StringUtils.isNull(birth_day)){
			ToastUtil.showToast(mContext, getStringId("qt_string_setting_birth_null"));
			return;
		}		
		
		// Form-style key=value pairs joined by '&'. Face and nickname go through EncoderUtil, and
		// the birthday is sent as the displayed date text.
		StringBuilder sbuilder = new StringBuilder();
		
		//REQUEST BODY
		sbuilder.append("face=").append(EncoderUtil.encode(picUrl)).append("&");
		
		sbuilder.append("nickname=").append(EncoderUtil.encode(nickname)).append("&");
		
		sbuilder.append("sex=").append(sex).append("&");
		
		sbuilder.append("birthday=").append(birth_day).append("&");
		
		sbuilder.append("sign=").append("");
		
        String qtPostBody = "";
		try {
			// The whole body is encrypted with Config.RANDOM_KEY. If that throws, the trace is
			// printed and the request still goes out with qtPostBody as initialised.
			qtPostBody = DESUtil.des3encrypt(sbuilder.toString(), Config.RANDOM_KEY);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// The progress shown here is removed in both the success and the failure callback.
		sendMessage(SHOW_PROGRESS);
		
		//发送请求，坐等响应
		String registerUrl = "";
		
		
		// The mode decides the endpoint: no model means registration, otherwise an update.
		if(mUserModel==null){
			registerUrl = RequestConstant.getRegisterUrl();
		}else{
			registerUrl = RequestConstant.getUserUpdateUrl();			
		}
		
		QTRequestExecutor.doAsync(new QTPostRequest(registerUrl,qtPostBody){
			@Override
			protected void onSuccess(Map obj) {	
				
				sendMessage(REMOVE_PROGRESS);
				
				// A server "msg" is preferred; otherwise a generic success string is shown.
				if(obj!=null&&obj.get("msg")!=null){
					ToastUtil.showToast(mContext, obj.get("msg")+""); 
				}else{
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
				}
				
				// Both branches write nickname, picUrl and isreg "1" into the stored login info;
				// registration also opens the main screen when none exists, and editing broadcasts
				// a UI update instead.
				if(mUserModel==null){
					//保存login信息
					LoginInfoModel loginInfoModel = ObtaVan.getLoginInfo(mContext);
					
					loginInfoModel.setUsername(nickname);
					loginInfoModel.setUserface(picUrl);
					loginInfoModel.setIsreg("1");
					
					//保存
					ObtaVan.setLoginInfo(mContext,loginInfoModel);
					
					
					//主界面未打开时启动
					if(QTMainActivity.getInstance()==null){
						Intent intent = new Intent(mContext, QTMainActivity.class);
						startActivity(intent);
					}
					
				}else{
					//保存login信息
					LoginInfoModel loginInfoModel = ObtaVan.getLoginInfo(mContext);
					
					loginInfoModel.setUsername(nickname);
					loginInfoModel.setUserface(picUrl);
					loginInfoModel.setIsreg("1");
					
					//保存
					ObtaVan.setLoginInfo(mContext,loginInfoModel);
					
					sendBroadcastUpdateUI();
					
				}
				
				// RESULT_OK tells the caller the profile was saved; a cancel or logout returns
				// RESULT_CANCELED.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent); 
				
				finish();
			}

			@Override
			protected void onFailure(Map obj) {
				sendMessage(REMOVE_PROGRESS);
				
				if(obj!=null&&obj.get("msg")!=null){
					ToastUtil.showToast(mContext, obj.get("msg")+""); 
				}else{
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}
			
		});
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		// View ids are looked up by resource name on every click, so they must match the layout's
		// names.
		if(viewId == getId("qt_txt_birth")){
			popDatePicker();
		}else if(viewId == getId("qt_edit_sex")){
			//性别
			togglePop();
		}else if(viewId == getId("qt_img_user_face")){
			popPickPic(FLAG_CHOOSE_IMG, FLAG_CHOOSE_PHONE);
		}else if(viewId == getId("qt_btn_submit")){

			doComplete();
		}		
	}
	
	 
	private void initPopuWindow(String... popItems){
		// Any older window is dismissed before a new one replaces it, so only one stays reachable.
		if(selectPopupWindow != null){
			selectPopupWindow.dismiss();
		}
		
		//1.加载布局文件
		View rootView = mLayoutInflater.inflate(getLayoutId("qt_popupwindow_layout"),null,false);
		
		LinearLayout popMenuLayout = (LinearLayout) rootView.findViewById(getId("gt_pop_plate"));
		//2.动态创建menu
		int width = 0;// 像素
		for (int i = 0, size = popItems.length; i < size; i++) {
			TextView menuItem = (TextView) mLayoutInflater.inflate(getLayoutId("qt_popupwindow_item2"),null,false);			
			menuItem.setText(popItems[i] + "");		
			
			// 添加到布局
			popMenuLayout.addView(menuItem);
			
			// The tag holds the item text, and the click handler copies it into the sex field,
			// which doComplete reads back.
			menuItem.setTag(popItems[i] + "");
			
			menuItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String tag = (String) view.getTag();
					
					qt_edit_sex.setText(tag);
					
					// 销毁此窗体
					selectPopupWindow.dismiss();
				}
			});
		}
		
		
		//use editWidth
		if(null!=qt_edit_sex){
			// Before layout the field width is 0; the popup then falls back to wrapping its
			// content.
			width = qt_edit_sex.getWidth();
		}
		
		// 创建PopupWindow布局
		if(width>0){
			// The final true makes the window focusable, so it takes touches while it is shown.
			selectPopupWindow = new PopupWindow(rootView, width,LayoutParams.WRAP_CONTENT, true);
			
		}else{
			selectPopupWindow = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		}
		
		
		// 点击PopupWindow之外的区域时关闭
		selectPopupWindow.setOutsideTouchable(true);
		
		// 设置背景
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	 

	private void togglePop() {
		// The window is built on first use only; later calls just show or hide it under the sex
		// field.
		if (selectPopupWindow == null) {
			// 创建PopupWindow布局
			initPopuWindow(sexArrays);
		}
		
		if (selectPopupWindow != null && qt_edit_sex != null) {
			if (selectPopupWindow.isShowing()) {
				selectPopupWindow.dismiss();
			} else {
				selectPopupWindow.showAsDropDown(qt_edit_sex);// 在控件下面显示
			}
		}
	}
	
	private QTDatePicker mDatePicker;
	private TextView qt_date_picker_title;

	private OnDateChangeListener mOnDateChangeListener;

	/**
	 * Shared by init, the date dialog and the message handler. It can be null in editing mode when
	 * there is no stored birthday, until the dialog is first opened.
	 */
	Calendar mCalendar;

	protected void popDatePicker() {
		try {
			View contentView = View.inflate(this,
					getLayoutId("qt_dialog_datepicker"), null);

			dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));

			dialog.setContentView(contentView);

			dialog.show();

			mDatePicker = (QTDatePicker) contentView.findViewById(getId("qt_datePicker"));
			qt_date_picker_title = (TextView) contentView.findViewById(getId("qt_date_picker_title"));
			
			String curBirth = qt_txt_birth.getText().toString();
			// The dialog starts from the current birth text; if that is empty it starts 18 years
			// back, as in registration mode.
			if(StringUtils.isNull(curBirth)){
				mCalendar = Calendar.getInstance();
				mCalendar.set(Calendar.YEAR, (mCalendar.get(Calendar.YEAR)-18));
				
				mDatePicker.setCalendar(mCalendar);
			}else{
				mCalendar = DateFormatUtils.getString2Calendar(curBirth);
				mDatePicker.setCalendar(mCalendar);
			}		
			
			String dateStr = DateFormatUtils.getDateStr(mCalendar);
			qt_date_picker_title.setText(dateStr);
			
			mDatePicker.setOnDateChangeListener(new OnDateChangeListener() {
				@Override
				public void onDateChange(Calendar calendar) {
					// Every change replaces mCalendar straight away, so the dialog title stays
					// current while the birth field waits for confirm.
					mCalendar = calendar;
					
					sendMessage(UPLOAD_DATE_UI);
				}
			});

			// action
			contentView.findViewById(getId("qt_date_picker_action1")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// This button closes the dialog without touching the birth field, but
					// mCalendar keeps the last picked date.
					dialog.dismiss();

				}
			});

			contentView.findViewById(getId("qt_date_picker_action2")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					sendMessage(UPLOAD_DATE_PICKER_SUCCESS);

					dialog.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handled in onHandleMessage together with the inherited message codes, so these values have
	 * to stay distinct from them.
	 */
	public static final int UPLOAD_DATE_UI = 1002;
	public static final int UPLOAD_DATE_PICKER_SUCCESS = 1003;
}
