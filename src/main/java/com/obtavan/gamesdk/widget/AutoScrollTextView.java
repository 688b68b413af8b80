/*
 * Runs one line of text across the view. A caller sets the text with setShowText and then calls
 * onDrawNextStep repeatedly, stopping once it returns false.
 */
package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of text that runs in from the right edge and out at the left, one step per
 * onDrawNextStep call. Text size and colour come from the TextView.
 */
public class AutoScrollTextView extends TextView {

	private String mShowText = "";
	private float mOffsetX;
	private boolean mStarted;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the text to run from the start; false when there is nothing to show. */
	public boolean setShowText(String text) {
		reset();
		mShowText = text == null ? "" : text;
		return mShowText.length() > 0;
	}

	/** Moves the text one step left; false once it has run out at the left edge. */
	public boolean onDrawNextStep() {
		if (getWidth() <= 0) {
			// Not laid out yet: wait.
			return true;
		}
		// The first step after a reset reads the width again, since reset may run before layout,
		// while the width is still 0.
		if (!mStarted) {
			mStarted = true;
			mOffsetX = getWidth();
		} else {
			// Each step is one dp in pixels. With density 2, a 300 px view and 200 px of text, the
			// text starts at x 300 and is gone after 250 more steps, when the offset reaches -200.
			mOffsetX -= getResources().getDisplayMetrics().density;
		}
		invalidate();
		return mOffsetX + getPaint().measureText(mShowText) > 0;
	}

	/** Back to the start, the text out of view on the right. */
	public void reset() {
		mStarted = false;
		mOffsetX = getWidth();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		// TextView's own drawing is skipped, so the paint takes the text colour here.
		paint.setColor(getCurrentTextColor());
		// The baseline centres the glyphs vertically, since ascent is negative: height 40, ascent
		// -15 and descent 4 give y 25.5.
		float y = (getHeight() - paint.descent() - paint.ascent()) / 2;
		canvas.drawText(mShowText, mOffsetX, y, paint);
	}
}
