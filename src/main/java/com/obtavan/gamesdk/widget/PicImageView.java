/*
 * Shows a picture through a single image matrix that holds both the fit and the zoom. fitImage
 * sets the fitted, centred base once both the bitmap size and the view size are known. zoomTo and
 * postTranslate then change the matrix on top of that base, and mScale tracks the zoom, so the
 * shown width is mImageWidth times mScale.
 */
package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for PicViewGallery. setImageBitmap(bitmap, w, h) fits the picture into the view,
 * centred; that fitted size is scale 1. zoomTo scales around a point between SCALE_ORIGI and
 * mMaxZoom, and postTranslate pans.
 */
public class PicImageView extends ImageView {

	/**
	 * Static and not final, so changing either one changes the limits for every instance.
	 */
	public static float SCALE_ORIGI = 1.0f;
	public static float mMaxZoom = 3.0f;

	/** Animation frames run this often, in ms. */
	private static final int FRAME_MS = 16;

	private final Matrix mMatrix = new Matrix();
	private int mBitmapWidth, mBitmapHeight;
	/** Size of the picture at scale 1. */
	private float mImageWidth, mImageHeight;
	private float mScale = SCALE_ORIGI;

	public PicImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public PicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setImageBitmap(Bitmap bitmap, int width, int height) {
		// The fit uses this given size, not the bitmap's own.
		mBitmapWidth = width;
		mBitmapHeight = height;
		super.setImageBitmap(bitmap);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change refits the picture and so drops any zoom or pan.
		fitImage();
	}

	/** Back to scale 1: the whole picture fitted and centred in the view. */
	private void fitImage() {
		if (mBitmapWidth <= 0 || mBitmapHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// A 2000 by 1000 picture in a 1080 by 1920 view gets fit 0.54, shows at 1080 by 540 and is
		// moved down by 690.
		float fit = Math.min((float) getWidth() / mBitmapWidth, (float) getHeight() / mBitmapHeight);
		mImageWidth = mBitmapWidth * fit;
		mImageHeight = mBitmapHeight * fit;
		mScale = SCALE_ORIGI;
		mMatrix.setScale(fit, fit);
		mMatrix.postTranslate((getWidth() - mImageWidth) / 2, (getHeight() - mImageHeight) / 2);
		setImageMatrix(mMatrix);
	}

	public float getScale() {
		return mScale;
	}

	public float getImageWidth() {
		return mImageWidth;
	}

	public float getImageHeight() {
		return mImageHeight;
	}

	/**
	 * Scales to scale (kept between SCALE_ORIGI and mMaxZoom) around (centerX, centerY). With
	 * center true, a side smaller than the view is centred in it.
	 */
	public void zoomTo(float scale, float centerX, float centerY, boolean center) {
		scale = Math.max(SCALE_ORIGI, Math.min(mMaxZoom, scale));
		// The matrix is scaled by the ratio to the current scale: going from 1 to 2.5 multiplies
		// by 2.5, and a later request for 5 clamps to 3 and multiplies by 1.2.
		float delta = scale / mScale;
		mScale = scale;
		mMatrix.postScale(delta, delta, centerX, centerY);
		if (center) {
			float[] val = new float[9];
			mMatrix.getValues(val);
			// MTRANS_X and MTRANS_Y are the picture's current left and top. A side that fits is
			// shifted so it sits in the middle of the free space, and a larger side stays where
			// the scale put it.
			float dx = 0, dy = 0;
			if (mImageWidth * mScale <= getWidth()) {
				dx = (getWidth() - mImageWidth * mScale) / 2 - val[Matrix.MTRANS_X];
			}
			if (mImageHeight * mScale <= getHeight()) {
				dy = (getHeight() - mImageHeight * mScale) / 2 - val[Matrix.MTRANS_Y];
			}
			mMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mMatrix);
	}

	/** Zooms to scale around (centerX, centerY) step by step over durationMs. */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float fromScale = mScale;
		final long start = System.currentTimeMillis();
		post(new Runnable() {
			public void run() {
				// The scale moves linearly in time from its value at the call; every frame
				// re-centres, and the last frame lands exactly on the target.
				float t = Math.min(1f, (System.currentTimeMillis() - start) / durationMs);
				zoomTo(fromScale + (scale - fromScale) * t, centerX, centerY, true);
				if (t < 1f) {
					postDelayed(this, FRAME_MS);
				}
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/** Moves the picture dy down, step by step over durationMs. */
	public void postTranslateDur(final float dy, final float durationMs) {
		final long start = System.currentTimeMillis();
		post(new Runnable() {
			float done = 0;

			public void run() {
				float t = Math.min(1f, (System.currentTimeMillis() - start) / durationMs);
				// Only the growth since the last frame is applied, so the total comes to exactly
				// dy: for dy 100 and frames at t 0.3, 0.7 and 1, the moves are 30, 40 and 30.
				postTranslate(0, dy * t - done);
				done = dy * t;
				if (t < 1f) {
					postDelayed(this, FRAME_MS);
				}
			}
		});
	}
}
