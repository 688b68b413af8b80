/*
 * Draws one mark per adapter page and redraws when the linked pager selects a page. onDraw sets
 * each mark's place and colour, while drawMark, which subclasses override, sets its shape.
 */
package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of marks, one per page of a ViewPager, centred; the current page's mark is opaque.
 * Each mark is a short bar.
 */
public class PageIndicator extends View {

	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final float mDensity;
	private ViewPager mViewPager;

	public PageIndicator(Context context) {
		super(context);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
	}

	/** Follows the pager's page changes; this takes the pager's OnPageChangeListener. */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		// Marks are 12 dp apart and centred as a group. With width 200, density 2 and 5 pages, the
		// step is 24 and the marks fall at 52, 76, 100, 124 and 148.
		int count = mViewPager.getAdapter().getCount();
		float step = 12 * mDensity;
		float startX = (getWidth() - (count - 1) * step) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// Opaque white marks the current page and half-transparent white the others, so
			// drawMark must draw with mPaint to keep these colours.
			mPaint.setColor(i == mViewPager.getCurrentItem() ? 0xFFFFFFFF : 0x80FFFFFF);
			drawMark(canvas, startX + i * step, cy);
		}
	}

	/** Draws one mark centred on (cx, cy) with mPaint. */
	protected void drawMark(Canvas canvas, float cx, float cy) {
		// A horizontal bar 2 dp thick and 8 dp long.
		mPaint.setStrokeWidth(2 * mDensity);
		canvas.drawLine(cx - 4 * mDensity, cy, cx + 4 * mDensity, cy, mPaint);
	}
}
