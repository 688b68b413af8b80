/*
 * Tracks one sideways drag per gesture. onInterceptTouchEvent records the down point and that
 * row's front view, checkStartSwipe decides whether a move is a swipe, and onTouchEvent moves the
 * front view with the finger and then snaps it open or shut. mOpenedFront and mOpenedPosition hold
 * the single open row. The touch path, the recycler listener, closeOpenedItems and
 * performItemClick all share them, and each clears them when that row shuts or is recycled.
 */
package com.obtavan.gamesdk.widget.swiplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.obtavan.gamesdk.util.ResourceUtil;

/**
 * A ListView whose rows slide left to show what lies behind them (e.g. a delete button). A row
 * holds a front view with id qt_swipe_front over a back view with id qt_swipe_back; rows without
 * a front view do not slide. Opened, the front view leaves offsetLeft pixels of the row covered.
 * One row is open at a time; tapping a row while one is open closes it.
 */
public class QTSwipeListView extends ListView {

	/** The action passed to onStartOpen: the front view slides to reveal the back view. */
	public static final int SWIPE_ACTION_REVEAL = 0;

	/**
	 * Pixels of the row the front view still covers when open; it stays zero unless setOffsetLeft
	 * is called, so by default the front view slides its full width.
	 */
	private float mOffsetLeft;
	private QTBaseSwipeListViewListener mListener;
	private int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * Adapter position under the last ACTION_DOWN, or INVALID_POSITION when the press landed on no
	 * row.
	 */
	private int mDownPosition = INVALID_POSITION;
	private View mDownFront;
	private boolean mSwiping;
	/**
	 * Front view's translation when the swipe began, so a drag starting on an open row continues
	 * from its open place rather than from zero.
	 */
	private float mStartTranslation;
	private View mOpenedFront;
	private int mOpenedPosition = INVALID_POSITION;

	public QTSwipeListView(Context context) {
		super(context);
		init(context);
	}

	public QTSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Device-scaled distance a finger must travel before a drag can count as a swipe.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A recycled row must not come back slid open.
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				View front = findFront(view);
				if (front != null) {
					front.setTranslationX(0);
				}
				// Only when the recycled row was the open one is the open state cleared; any other
				// row is just reset above.
				if (front != null && front == mOpenedFront) {
					mOpenedFront = null;
					mOpenedPosition = INVALID_POSITION;
				}
			}
		});
	}

	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(QTBaseSwipeListViewListener listener) {
		mListener = listener;
	}

	/** Slides the open row, if any, back shut. */
	public void closeOpenedItems() {
		if (mOpenedFront != null) {
			// Snaps shut with no animation. The position is saved before the fields clear, so
			// onClosed still receives it.
			mOpenedFront.setTranslationX(0);
			int position = mOpenedPosition;
			mOpenedFront = null;
			mOpenedPosition = INVALID_POSITION;
			if (mListener != null) {
				mListener.onClosed(position, false);
			}
		}
	}

	private View findFront(View row) {
		// The id is looked up by name through ResourceUtil on every call.
		return row == null ? null : row.findViewById(ResourceUtil.getId(getContext(), "qt_swipe_front"));
	}

	/** How far the front view moves left when open. */
	private float openDistance(View front) {
		// A 600-pixel front view with offsetLeft 150 moves 450 pixels. An offset wider than the
		// view gives 0, and the clamp in onTouchEvent then keeps that row from moving.
		return Math.max(0, front.getWidth() - mOffsetLeft);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// Intercept sees every ACTION_DOWN before any child does, so the down point and the
			// row under it are taken here.
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mDownFront = mDownPosition == INVALID_POSITION ? null
					: findFront(getChildAt(mDownPosition - getFirstVisiblePosition()));
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkStartSwipe(ev)) {
				// Returning true takes the rest of the gesture away from the row's children and
				// routes it to onTouchEvent.
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping) {
				// Moves can reach onTouchEvent without passing intercept first, for instance when
				// no child took the down, so the swipe check runs here as well.
				checkStartSwipe(ev);
			}
			if (mSwiping) {
				// For a row open at -450 and a finger moved 100 right, x = -450 + 100 = -350. The
				// clamp then keeps x within [-openDistance, 0], so the row never slides right or
				// past fully open.
				float x = mStartTranslation + ev.getX() - mDownX;
				x = Math.min(0, Math.max(-openDistance(mDownFront), x));
				mDownFront.setTranslationX(x);
				if (mListener != null) {
					mListener.onMove(mDownPosition, x);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles the row the same way a release does.
			if (mSwiping) {
				mSwiping = false;
				// Past half way it snaps open, otherwise shut.
				if (mDownFront.getTranslationX() < -openDistance(mDownFront) / 2) {
					mDownFront.setTranslationX(-openDistance(mDownFront));
					mOpenedFront = mDownFront;
					mOpenedPosition = mDownPosition;
					if (mListener != null) {
						mListener.onOpened(mDownPosition, false);
					}
				} else {
					mDownFront.setTranslationX(0);
					if (mListener != null) {
						mListener.onClosed(mDownPosition, false);
					}
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** A mostly sideways move past the touch slop on a row with a front view starts a swipe. */
	private boolean checkStartSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Rows without a front view, moves within the slop and moves steeper than level are left
		// to the list's own scrolling. With a slop of 16, dx 20 and dy 25 counts as a scroll.
		if (mDownFront == null || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (mOpenedFront != null && mOpenedFront != mDownFront) {
			// Keeps the one-open-row rule: dragging a different row first shuts the open one.
			closeOpenedItems();
		}
		mSwiping = true;
		mStartTranslation = mDownFront.getTranslationX();
		if (mListener != null) {
			// A front view already slid left means this drag starts from the open state.
			if (mStartTranslation < 0) {
				mListener.onStartClose(mDownPosition, false);
			} else {
				mListener.onStartOpen(mDownPosition, SWIPE_ACTION_REVEAL, false);
			}
		}
		// Keep the pull-to-refresh parent from taking a sideways swipe.
		getParent().requestDisallowInterceptTouchEvent(true);
		// The list drops its own press and scroll handling for this gesture.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		// The cancel goes to ListView's own handler, not to this override, so it never re-enters
		// the swipe code.
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Returning true without calling super keeps this tap from reaching onClickFrontView or
		// the item click listener.
		if (mOpenedFront != null) {
			closeOpenedItems();
			return true;
		}
		if (mListener != null) {
			mListener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}
}
