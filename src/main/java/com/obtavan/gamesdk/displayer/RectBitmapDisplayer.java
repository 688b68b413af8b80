/*
 * Sizes the target view to the picture's aspect ratio before showing it, with the height capped at
 * the constructor's maxHeight.
 */
package com.obtavan.gamesdk.displayer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the picture in a view whose height follows the picture: the height the picture has at
 * the view's width, at most maxHeight pixels.
 */
public class RectBitmapDisplayer implements BitmapDisplayer {

	private final int maxHeight;

	public RectBitmapDisplayer(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		View view = imageAware.getWrappedView();
		int width = imageAware.getWidth() > 0 ? imageAware.getWidth() : bitmap.getWidth();
		// Example: a 400x300 bitmap in an 800-pixel-wide view gives 300*800/400 = 600, and
		// maxHeight 500 caps it at 500. The max(1, ...) keeps a zero-width bitmap from dividing by
		// zero.
		int height = Math.min(maxHeight, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
		// With no view or no layout params, the bitmap is still shown but the view keeps its size.
		if (view != null && view.getLayoutParams() != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			view.setLayoutParams(params);
		}
		imageAware.setImageBitmap(bitmap);
	}
}
