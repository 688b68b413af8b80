/*
 * Lets the user write a question, optionally attach one picture, and post it to the server. Typing
 * triggers UPDATE_UI_TXT, and the handler turns that into a character counter. Tapping the image
 * opens a picker; the picked file is uploaded, and the returned URL is kept in picUrl and shown.
 * The topbar send action runs doSend, which builds the form parameters, encrypts them and posts
 * them asynchronously; on success it sends ASK_SUCCESS, which closes the screen.
 */
package com.obtavan.gamesdk.activity.find;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

public class QTCCAskActivity extends BaseActivity {

	/**
	 * Message codes handled in onHandleMessage next to the base class codes such as SHOW_PROGRESS
	 * and PICK_IMG_SUCCESS.
	 */
	public static final int UPDATE_UI_TXT 						= 1003;
	public static final int ASK_SUCCESS 						= 1004;

	/**
	 * Stays empty until an upload succeeds; doSend reads it to decide what pic1 carries.
	 */
	private String picUrl 										= "";
	private String title 										= "";
	private EditText qt_edit_cc_ask_content; 					//内容
	private TextView qt_edit_cc_ask_txt_num;					//字数
	private ImageView qt_img_cc_ask_img;						//图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base onCreate runs.
		isFullActivity = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRefreshTopbar() {
		title = getString(getStringId("qt_string_cc_ask"));
		setTopbarImgBack();
		setTopbarTitle(title);
		setTopbarFunc(getResources().getString(getStringId("qt_string_ask_send")),
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							doSend();
						}
					});
	}
	
	protected void init() {
		super.init();
		qt_edit_cc_ask_content 	= (EditText)rootView.findViewById(getId("qt_edit_cc_ask_content")); //内容
		qt_edit_cc_ask_txt_num 	= (TextView)rootView.findViewById(getId("qt_edit_cc_ask_txt_num")); //字数
		qt_img_cc_ask_img   	= (ImageView)rootView.findViewById(getId("qt_img_cc_ask_img")); //图片
		
		qt_edit_cc_ask_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				sendMessage(UPDATE_UI_TXT);
			}
		});
		qt_img_cc_ask_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popPickPic(FLAG_CHOOSE_IMG, FLAG_CHOOSE_PHONE);
			}
		});
	}
	
	protected void onHandleMessage(Message msg) 
	{
		switch (msg.what) 
		{
		case PICK_IMG_SUCCESS: // 剪切图片
			{
				uploadPic((String) msg.obj);
			}
			break;
		case UPLOAD_IMG_SUCCESS: // 取得图片标示并加载图片
			// Each new upload replaces the previous URL, so only the latest picture is sent.
			picUrl = (String) msg.obj;
			ImageLoader.getInstance().displayImage(picUrl,
					qt_img_cc_ask_img, picHeightOptions);
			break;
		case UPDATE_UI_TXT:// 字数更新
			int len = qt_edit_cc_ask_content.getText().toString().length();
			// This only displays the count: 42 characters show "42<100". Nothing in this class
			// limits the length.
			qt_edit_cc_ask_txt_num.setText(len+"<100");
			break;
		case ASK_SUCCESS:// 发送成功，返回
			doBack();
			break;
		default:
			break;
		}
	}
	
	final void doSend(){
		String content = qt_edit_cc_ask_content.getText().toString();
		// Empty content stops here with a toast, before the keyboard is hidden or progress is
		// shown.
		if(StringUtils.isNull(content)){
			ToastUtil.showToast(this, getStringId("qt_string_ask_content_empty"));
			return;
		}
		hideKeyboard(qt_edit_cc_ask_content);
		
		sendMessage(SHOW_PROGRESS);
		// Builds a form string such as body=<encoded text>&pic1=<encoded url>. pic1 is always
		// present and is left empty when no picture was uploaded.
		String params = "body="+EncoderUtil.encode(content);
		if(!StringUtils.isNull(picUrl)){
			params += "&pic1="+EncoderUtil.encode(picUrl);// 第1张图片
		}else{
			params += "&pic1=";
		}
		String postData = "";
		try {
			// If encryption throws, the trace is printed and postData stays an empty string, which
			// is still posted.
			postData = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.geCCAskUrl(),postData) {
			
			@Override
			protected void onSuccess(final Map responseObj) {
				// Progress is removed first. The server's "msg" is preferred over the default
				// success text, and then ASK_SUCCESS closes the screen.
				sendMessage(REMOVE_PROGRESS);
				
				if(responseObj != null && responseObj.get("msg")!=null){
					ToastUtil.showToast(QTCCAskActivity.this, responseObj.get("msg")+"");
				}else{
					ToastUtil.showToast(QTCCAskActivity.this, 
							ResourceUtil.getStringId(QTCCAskActivity.this, "qt_string_request_success"));
				}
				sendMessage(ASK_SUCCESS);
			}
			@Override
			protected void onFailure(final Map responseObj) {
				// On failure the screen stays open with the typed text and picture kept; only a
				// message is shown.
				sendMessage(REMOVE_PROGRESS);
				if(responseObj != null && responseObj.get("msg")!=null){
					ToastUtil.showToast(QTCCAskActivity.this, responseObj.get("msg")+"");
				}else{
					ToastUtil.showToast(QTCCAskActivity.this, 
							ResourceUtil.getStringId(QTCCAskActivity.this, "qt_string_request_failure"));
				}
			}
		});
	}
}
