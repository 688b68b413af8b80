/*
 * Shows a user's card with avatar, nickname and a generated 2D code image for that user, and
 * offers sharing from the top bar. The UserModel comes from the "user" serializable extra read in
 * init; without it only the top decoration is set up. The code and the share action each build the
 * same user URL from the app id, a code taken from the manifest, and the user id, so the two
 * derivations must be kept in step.
 */
package com.obtavan.gamesdk.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.BitmapUtils;
import com.obtavan.gamesdk.util.DCodeUtils;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;

/**
 * 二维码
 */
public class QTUserDcodeActivity extends BaseActivity {  
	private ImageView qt_user_img_face;
	private ImageView qt_user_img_ecode;
	private TextView qt_user_txt_name;
	
	private ImageView qt_img_user_dcode_top_front;
	
	UserModel mUserModel;
	
	/**
	 * Generated code bitmap, cached so that running init again reuses it instead of encoding the
	 * URL a second time.
	 */
	private Bitmap dcodeImg;

	@Override
	protected void onHandleMessage(Message msg) {	
		switch (msg.what) {
	
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag already holds while that call runs.
		isFullActivity = true;
		super.onCreate(savedInstanceState);			
	 
	}
	
	@Override
	protected void init() {
		super.init();
		
		Intent intent = null;
		if ((intent = getIntent()) != null) {
			mUserModel = (UserModel) intent.getSerializableExtra("user");
		}
		
		qt_user_img_face = (ImageView) rootView.findViewById(getId("qt_user_img_face"));
		qt_user_img_ecode = (ImageView) rootView.findViewById(getId("qt_user_img_ecode"));
		qt_user_txt_name = (TextView) rootView.findViewById(getId("qt_user_txt_name"));
		
		// One dimension resource gives both width and height, so the generated code is always
		// square.
		int imgSize = (int) getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_card_img_size"));
		
		if(mUserModel!=null){
			ImageLoader.getInstance().displayImage(mUserModel.getFace_url(), qt_user_img_face, circularOptions);
			
			if(dcodeImg==null){
				try {
					// The code from getUCode replaces the market code whenever StringUtils.isNull
					// rejects it as empty; otherwise the market code is used.
					String UCode = ManifestUtil.getMarketCode(this);
					String sUCode = ManifestUtil.getUCode(this);
					
					if(!StringUtils.isNull(sUCode)){
						UCode = sUCode;
					}
					
					String APPID = Config.getAPPID(this);
					
					String url = RequestConstant.getUserUrl(APPID,UCode,mUserModel.getUserid());
					
					dcodeImg = DCodeUtils.Create2DCode(url+"",	imgSize, imgSize, true);
				} catch (Exception e) {
					// Any failure leaves dcodeImg null, so the check below skips the image and the
					// view keeps whatever its layout shows.
					e.printStackTrace();
				}
			}
			
			if(dcodeImg!=null){
				qt_user_img_ecode.setImageBitmap(dcodeImg);
			}
			
			qt_user_txt_name.setText(mUserModel.getNickname());
			
		}
		
		qt_img_user_dcode_top_front = (ImageView) rootView.findViewById(getId("qt_img_user_dcode_top_front"));
		BitmapUtils.fixBackgroundRepeatX(qt_img_user_dcode_top_front);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onPrepareData() {

	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();

		setTopbarTitle(getString(getStringId("qt_string_user_info_dcode")));
		
		setTopbarFunc(
				getDrawableImg(getDrawableId("qt_icon_share")),
				new View.OnClickListener() {
					public void onClick(View v) {					
						// With no user there is no id to put in the URL, so sharing does nothing.
						if(mUserModel==null){
							return;
						}
						String UCode = ManifestUtil.getMarketCode(QTUserDcodeActivity.this);
						String sUCode = ManifestUtil.getUCode(mContext);
						
						if(!StringUtils.isNull(sUCode)){
							UCode = sUCode;
						}
						
						String APPID = Config.getAPPID(QTUserDcodeActivity.this);
						
						String url = RequestConstant.getUserUrl(APPID,UCode,mUserModel.getUserid())+"";
						
						String shareTxt = mUserModel.getStxt();
						// When the user has no share text, the nickname is used instead.
						if(StringUtils.isNull(shareTxt))
							shareTxt = mUserModel.getNickname();
						
						popSharePlate(mUserModel.getNickname()+"",
								shareTxt,
								"",
								null,
								url);		
					
					}
				});
	}
}
