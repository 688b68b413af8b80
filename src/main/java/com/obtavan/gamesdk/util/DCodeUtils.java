/*
 * Turns a text into a black-on-white QR code bitmap with ZXing's QRCodeWriter. The three-argument
 * form passes noMargin false, which keeps ZXing's default quiet zone around the code.
 */
package com.obtavan.gamesdk.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片
 */
public class DCodeUtils {

	public static Bitmap Create2DCode(String text, int width, int height) throws WriterException {
		return Create2DCode(text, width, height, false);
	}

	/**
	 * 文本的二维码，黑码白底
	 * @param noMargin 为 true 时不留白边，码占满整张图（二维码页面用）
	 */
	public static Bitmap Create2DCode(String text, int width, int height, boolean noMargin) throws WriterException {
		// UTF-8 is set so that non-Latin text, such as Chinese, keeps its characters in the code.
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		if (noMargin)
			hints.put(EncodeHintType.MARGIN, 0);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		// 尺寸为 0 时（视图还没量好）按码本身的大小出图
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// One ARGB int per matrix cell, row by row at index y * w + x, so a 200 by 200 matrix
		// fills 40000 entries.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		// ARGB_8888 matches the int colours written above, and a stride of w packs the rows with
		// no gap.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
