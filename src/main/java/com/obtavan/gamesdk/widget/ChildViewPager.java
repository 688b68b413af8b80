/*
 * Decides in dispatchTouchEvent, before the pager's own handling, whether a drag belongs to the
 * pager or to its parent. On down it stops the parent from intercepting. Once the move passes the
 * touch slop, it keeps or hands back the gesture by comparing sideways travel with vertical
 * travel.
 */
package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager inside another scrolling parent. Sideways drags stay with this pager; a tap that
 * does not move past the touch slop is reported to the OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener mOnSingleTouchListener;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mMoved;

	public ChildViewPager(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		mOnSingleTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMoved = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// Both axes are measured from the down point. With a 16 px slop, a move of 20 across
			// and 5 down keeps the pager, and 5 across and 20 down releases it.
			if (dx > mTouchSlop || dy > mTouchSlop) {
				// mMoved stays true once set, so a drag that returns to its starting point is not
				// a tap.
				mMoved = true;
				// A mostly vertical drag goes back to the parent.
				getParent().requestDisallowInterceptTouchEvent(dx >= dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved && mOnSingleTouchListener != null) {
				mOnSingleTouchListener.onSingleTouch();
			}
			break;
		}
		// Every event still reaches the pager, which pages as usual.
		return super.dispatchTouchEvent(ev);
	}
}
