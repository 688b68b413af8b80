/*
 * Replaces PageIndicator's bar with a filled dot, keeping its spacing and colours.
 */
package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * PageIndicator with round dots.
 */
public class CirclePageIndicator extends PageIndicator {

	public CirclePageIndicator(Context context) {
		super(context);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawMark(Canvas canvas, float cx, float cy) {
		// A radius of 3 dp gives a 6 dp dot within the 12 dp step.
		canvas.drawCircle(cx, cy, 3 * mDensity, mPaint);
	}
}
