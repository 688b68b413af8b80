/*
 * Only a BitmapDrawable background is changed. mutate gives it its own state, so turning on
 * horizontal repeat does not affect other views sharing the drawable. Any other background is left
 * alone.
 */
package com.obtavan.gamesdk.util;

import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 图片工具
 */
public class BitmapUtils {

	/**
	 * 背景图横向平铺（布局里的 tileMode 有时不生效，代码里再设一次）
	 */
	public static void fixBackgroundRepeatX(View view) {
		Drawable bg = view.getBackground();
		if (bg instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) bg.mutate();
			bd.setTileModeX(TileMode.REPEAT);
			view.setBackgroundDrawable(bd);
		}
	}
}
