/*
 * Decodes the picture at a reduced size, cuts out its centred square and shows it. Pressing OK
 * saves that square and returns its path.
 */
package com.obtavan.gamesdk.widget.pickimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crop step of picking a picture. Gets the picture's file path in extra "path" and shows the
 * centred square of it. OK writes that square as a JPEG under Config.FILE_PIC_SCREENSHOT and
 * returns RESULT_OK with the new file's path in extra "path"; cancel, back or an unreadable
 * picture return RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

	/** The picture is read at no more than this many pixels a side. */
	private static final int MAX_SIDE = 1024;

	private Bitmap mCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so that a missing path, an unreadable file, a cancel or a failed save all end
		// as RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		mCropped = cropSquare(getIntent().getStringExtra("path"));
		if (mCropped == null) {
			finish();
			return;
		}
		setContentView(ResourceUtil.getLayoutId(this, "qt_crop_image"));
		((ImageView) findViewById(ResourceUtil.getId(this, "qt_crop_img"))).setImageBitmap(mCropped);
		findViewById(ResourceUtil.getId(this, "qt_crop_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(ResourceUtil.getId(this, "qt_crop_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = save(mCropped);
				if (path != null) {
					setResult(RESULT_OK, new Intent().putExtra("path", path));
				}
				finish();
			}
		});
	}

	/** The centred square of the picture at path, or null if it cannot be read. */
	private Bitmap cropSquare(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the size is read here. For an unreadable file, outWidth and outHeight stay -1, so
		// the loop does not run and the full decode below returns null.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Halves until both sides fit within MAX_SIDE. A 4000 by 3000 photo takes inSampleSize 4
		// and decodes at 1000 by 750, whose centred square is 750 wide and starts at x 125.
		while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
	}

	/** Writes the bitmap as a JPEG and returns its path, or null if writing fails. */
	private String save(Bitmap bitmap) {
		// The milliseconds in the name give each crop its own file.
		File file = new File(Config.FILE_PIC_SCREENSHOT, "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			// Creates the folder when it is missing.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// JPEG at quality 90; the path is returned whenever no exception is thrown.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
