/*
 * Full-screen image viewer: onCreate reads an array of image URLs, a start index and optional
 * captions from the launching Intent, then binds a PicViewGallery to the inner adapter and selects
 * the start page. The adapter builds one page per URL: a RelativeLayout holding a PicImageView and
 * a caption footer aligned to the bottom. It reuses recycled pages and passes loading to the
 * shared ImageLoader. A confirmed single tap on the gallery calls doBack, which closes the viewer.
 */
package com.obtavan.gamesdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.obtavan.gamesdk.framework.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.PicImageView;
import com.obtavan.gamesdk.widget.PicViewGallery;
import com.obtavan.gamesdk.widget.PicViewGallery.SingleTapConfirmed;

public class QTShowImgsActivity extends BaseActivity {

	private int pageIndex = 0;
	private String[] mImageUrl;
	public static int viewScreenWidth;
	public static int ViewScreenHeight;
	private PicViewGallery mGallery;
	private String[] mContents;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs ahead of super.onCreate so the no-title request comes before any content view is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Intent intent;
		if ((intent = getIntent()) != null) {
			mImageUrl = intent.getStringArrayExtra("imageUrls");
			// Falls back to the first page when the extra is absent.
			pageIndex = intent.getIntExtra("imageindex", 0);
			mContents = intent.getStringArrayExtra("contents");
		}
		// Only the URL array is required. Captions may be null, and an empty URL array passes this
		// check and yields a gallery with no pages.
		if (mImageUrl == null) {
			finish();
			return;
		}

		// These are public static fields, so they hold the display size from the most recently
		// created viewer and are not updated on rotation.
		viewScreenWidth = this.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		ViewScreenHeight = this.getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();

		mGallery = (PicViewGallery) rootView.findViewById(getId("qt_picview_gallery"));
		PicViewAdapter adapter = new PicViewAdapter(this, mContext, mImageUrl,mContents);
		mGallery.setAdapter(adapter);
		mGallery.setSelection(pageIndex);
		mGallery.setSingleTapConfirmed(new SingleTapConfirmed() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				doBack();
				return true;
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void doBack() {
		this.finish();
	}

	class PicViewAdapter extends BaseAdapter {

		private String[] mImageUrl;
		private LayoutInflater mInflater;
		private Context mContext;
	    private String[] mContents;

		public PicViewAdapter(QTShowImgsActivity activity, Context mContext,
				String[] mImageUrl,String[] content) {
			super();
			this.mContext = mContext;
			this.mImageUrl = mImageUrl;
			this.mContents=content;
			mInflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			return mImageUrl.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View theView = convertView;
			PicImageView imgView = null;
			LinearLayout footLay=null;
			TextView txtContent=null;
			TextView txtPage=null;
			// Reuse depends on the build order in the else branch. The page's tag is its
			// PicImageView, and the footer is child 1 because it is added after the image view;
			// this assumes the inflated layout starts with no children.
			if (convertView != null && convertView.getTag() != null) {
				imgView = (PicImageView) convertView.getTag();
				footLay = (LinearLayout) ((ViewGroup) convertView).getChildAt(1);
				txtContent = (TextView) footLay.findViewById(getId("qt_showimg_foot_txt_content"));
				txtPage = (TextView) footLay.findViewById(getId("qt_showimg_foot_txt_num"));
			} else {
				theView = mInflater.inflate(getLayoutId("qt_relativelayout"),
						null);
				imgView = new PicImageView(mContext);
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				((ViewGroup) theView).addView(imgView, lp);
				theView.setTag(imgView);
				
				footLay=(LinearLayout)mInflater.inflate(getLayoutId("qtshowimgs_foot"), null);
				txtContent=(TextView)footLay.findViewById(getId("qt_showimg_foot_txt_content"));
				txtPage=(TextView)footLay.findViewById(getId("qt_showimg_foot_txt_num"));
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				((ViewGroup) theView).addView(footLay, layoutParams);
			}
			// The footer appears only when a non-null caption exists at this position. The counter
			// uses the caption count, not the URL count, so with 3 captions position 1 shows
			// "2/3". A single caption hides the counter.
			if(mContents!=null&&position<mContents.length&&!StringUtils.isNull(mContents[position])){
				footLay.setVisibility(View.VISIBLE);
				if(mContents.length>1){
					txtPage.setText((position+1)+"/"+mContents.length);
					txtPage.setVisibility(View.VISIBLE);
				}else
					txtPage.setVisibility(View.GONE);
				txtContent.setText(mContents[position]);
			}else
				footLay.setVisibility(View.GONE);
			
			// The image view's own tag is the URL it is showing, separate from the page's tag,
			// which is the image view.
			imgView.setTag(mImageUrl[position]);
			ImageLoader.getInstance().displayImage(mImageUrl[position],
					imgView, rectOptions, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// Every failure type is ignored, so the view keeps whatever it showed
							// before.
							switch (failReason.getType()) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							case UNKNOWN:
								break;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The bitmap's own width and height go to PicImageView along with it.
							// A null result leaves the view unchanged.
							if (loadedImage != null) {
								((PicImageView) view).setImageBitmap(
										loadedImage, loadedImage.getWidth(),
										loadedImage.getHeight());
							}
						}
					});
			return theView;
		}

	}
}
