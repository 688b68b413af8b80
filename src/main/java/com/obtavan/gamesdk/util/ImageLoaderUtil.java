/*
 * Configures the Universal Image Loader singleton once per process. The memory cache is sized to
 * the default display, and five threads take tasks in FIFO order. Later calls leave the first
 * configuration in place.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderUtil {
	protected static ImageLoaderConfiguration config;

	public static void init(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Width and height of the default display become the largest size at which decoded
			// bitmaps are kept in the memory cache.
			int width = display.getWidth();
			int height = display.getHeight();

			// UniversalImageLoader初始化
			config = new ImageLoaderConfiguration.Builder(context)
					.memoryCacheExtraOptions(width, height)
					.threadPoolSize(5)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.build();
			ImageLoader.getInstance().init(config);// 全局初始化此配置
		}
	}

}
