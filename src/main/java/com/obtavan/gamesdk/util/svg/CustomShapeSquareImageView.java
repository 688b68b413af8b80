/*
 * Draws a drawable clipped to a shape inside a view kept square. The constructor reads the SVG
 * once: readSvg takes the viewBox and hands each path's d text to addPathData, which adds the
 * path's segments to mShape. onDraw maps mShape from the viewBox onto the current view size and
 * clips to it. Without a viewBox or any path, the drawable is drawn unclipped.
 */
package com.obtavan.gamesdk.util.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A square view that draws a drawable cut to a shape. With shape SHAPE_SVG the shape is the
 * union of the path elements of an SVG file in res/raw, scaled from its viewBox to the view; the
 * path data may use the M, L, H, V and Z commands (absolute or relative).
 */
public class CustomShapeSquareImageView extends ImageView {

	/** The shape is read from the SVG raw resource. */
	public static final int SHAPE_SVG = 3;

	private final Drawable mDrawable;
	private final Path mShape = new Path();
	private final RectF mViewBox = new RectF();
	/**
	 * Reused on every draw to hold mShape scaled to the view, so mShape itself keeps viewBox
	 * coordinates.
	 */
	private final Path mScaledShape = new Path();

	public CustomShapeSquareImageView(Context context, Drawable drawable, int shape, int svgRawResId) {
		super(context);
		mDrawable = drawable;
		if (shape == SHAPE_SVG) {
			readSvg(context, svgRawResId);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The smaller measured side is used for both, so 300 by 200 becomes 200 by 200.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null) {
			return;
		}
		canvas.save();
		if (!mShape.isEmpty() && mViewBox.width() > 0 && mViewBox.height() > 0) {
			Matrix m = new Matrix();
			// FILL scales each axis on its own, so a 0 0 24 24 viewBox in a 96 px view is scaled
			// by 4 in x and in y.
			m.setRectToRect(mViewBox, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
			mShape.transform(m, mScaledShape);
			canvas.clipPath(mScaledShape);
		}
		// super.onDraw is never called, so only mDrawable is drawn, at the bounds it already has.
		// The save and restore keep the clip from reaching later drawing.
		mDrawable.draw(canvas);
		canvas.restore();
	}

	private void readSvg(Context context, int rawResId) {
		String svg;
		try {
			InputStream in = context.getResources().openRawResource(rawResId);
			// The \A delimiter matches only the start of input, so next() returns the whole file
			// as one token.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			svg = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Matcher box = Pattern.compile("viewBox\\s*=\\s*\"([^\"]*)\"").matcher(svg);
		if (box.find()) {
			// The numbers may be separated by spaces or commas, and width and height are added to
			// the origin, so 10 10 20 20 gives the rect from 10,10 to 30,30. Fewer than four
			// numbers, or a non-number, throws out of the constructor.
			String[] v = box.group(1).trim().split("[\\s,]+");
			float x = Float.parseFloat(v[0]), y = Float.parseFloat(v[1]);
			mViewBox.set(x, y, x + Float.parseFloat(v[2]), y + Float.parseFloat(v[3]));
		}
		// The leading whitespace keeps attributes that merely end in d, such as id, from matching.
		Matcher d = Pattern.compile("\\sd\\s*=\\s*\"([^\"]*)\"").matcher(svg);
		while (d.find()) {
			addPathData(d.group(1));
		}
	}

	/** Adds one path's data to the shape. */
	private void addPathData(String data) {
		// find() skips commas and spaces, and a minus sign starts a new number, so 10-5 yields 10
		// and -5.
		Matcher token = Pattern.compile("[MmLlHhVvZz]|-?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?").matcher(data);
		char cmd = 'M';
		float x = 0, y = 0, startX = 0, startY = 0;
		ArrayList<String> tokens = new ArrayList<String>();
		while (token.find()) {
			tokens.add(token.group());
		}
		int i = 0;
		while (i < tokens.size()) {
			String t = tokens.get(i);
			if (Character.isLetter(t.charAt(0))) {
				cmd = t.charAt(0);
				i++;
				// Z also moves the current point back to the subpath start, so a later relative
				// value counts from there.
				if (cmd == 'Z' || cmd == 'z') {
					mShape.close();
					x = startX;
					y = startY;
				}
				continue;
			}
			// Relative values add the current point, so m1 2 3 4 moves to (1,2) and then draws a
			// line to (4,6).
			boolean rel = Character.isLowerCase(cmd);
			switch (Character.toUpperCase(cmd)) {
			case 'M':
			case 'L':
				float nx = Float.parseFloat(t) + (rel ? x : 0);
				float ny = Float.parseFloat(tokens.get(i + 1)) + (rel ? y : 0);
				i += 2;
				if (Character.toUpperCase(cmd) == 'M') {
					mShape.moveTo(nx, ny);
					startX = nx;
					startY = ny;
					// Further pairs after a move are lines.
					cmd = rel ? 'l' : 'L';
				} else {
					mShape.lineTo(nx, ny);
				}
				x = nx;
				y = ny;
				break;
			case 'H':
				x = Float.parseFloat(t) + (rel ? x : 0);
				i++;
				mShape.lineTo(x, y);
				break;
			case 'V':
				y = Float.parseFloat(t) + (rel ? y : 0);
				i++;
				mShape.lineTo(x, y);
				break;
			// Reached only after Z: the numbers that follow it have no command and are skipped one
			// at a time.
			default:
				i++;
				break;
			}
		}
	}
}
