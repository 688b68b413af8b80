package com.obtavan.gamesdk.activity.find;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTShowWebActivity;
import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.util.ToastUtil;

/**
 * 扫一扫: 相机预览帧用zxing解码二维码
 */
public class QTCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView qt_capture_preview;
	private Camera mCamera;
	private boolean hasSurface = false;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void init() {
		super.init();
		qt_capture_preview = (SurfaceView) rootView.findViewById(getId("qt_capture_preview"));
		qt_capture_preview.getHolder().addCallback(this);
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(getString(getStringId("qt_string_capture_title")));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera(qt_capture_preview.getHolder());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	/**
	 * 打开相机并开始预览
	 */
	final void openCamera(SurfaceHolder holder) {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			if (ObtaVan.QTScreenOrientation.equals("portrait")) {
				mCamera.setDisplayOrientation(90);
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			mCamera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			ToastUtil.showToast(mContext, getStringId("qt_string_capture_camera_error"));
		}
	}

	final void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// 未识别时取下一帧
		if (!decodeFrame(data, size.width, size.height) && mCamera != null) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 解码一帧预览图像 (NV21/YUV), 识别到二维码时打开对应页面
	 * @return 是否识别到
	 */
	public boolean decodeFrame(byte[] data, int width, int height) {
		Result result;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return false;
		} finally {
			mReader.reset();
		}
		handleResult(result.getText());
		return true;
	}

	/**
	 * 用户二维码 (RequestConstant.getUserUrl) 打开用户主页, 其他链接用网页打开
	 */
	final void handleResult(String text) {
		int index = text.lastIndexOf("/u/");
		if (text.startsWith(Config.WEB_DOMAIN + "/web/user/") && index > 0) {
			Intent intent = new Intent(mContext, QTUserInfoActivity.class);
			intent.putExtra("uid", text.substring(index + 3));
			QTMainActivity.getInstance().startFullIntent(intent);
		} else {
			Intent intent = new Intent(mContext, QTShowWebActivity.class);
			intent.putExtra("url", text);
			intent.putExtra("title", "");
			QTMainActivity.getInstance().startFullIntent(intent);
		}
	}
}
