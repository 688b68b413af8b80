/*
 * Turns a loaded bitmap into a round avatar for the image loader. display crops the centred
 * square, paints it as a circle through a shader and then lays the shared frontBmp frame over it
 * if one is set. frontBmp is static, so one frame serves every instance.
 */
package com.obtavan.gamesdk.displayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the picture as a round avatar: the centred square of the bitmap cut to a circle, with
 * frontBmp (the skin's avatar frame) drawn over it at the same size when it is set.
 */
public class CircularBitmapDisplayer implements BitmapDisplayer {

	/** The avatar frame; set by ObtaVan.registerGame from drawable qt_skin_face_front. */
	public static Bitmap frontBmp;

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// The output square's side is the shorter edge, so a 400x300 bitmap gives 300.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifting the shader by half the surplus centres the crop: 400x300 shifts by (-50, 0), so
		// source columns 50 to 349 fill the square.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// The circle has centre and radius size/2. Pixels outside it stay transparent in
		// ARGB_8888, and ANTI_ALIAS smooths its edge.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		if (frontBmp != null) {
			canvas.drawBitmap(frontBmp, null, new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		imageAware.setImageBitmap(output);
	}
}
