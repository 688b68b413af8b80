/*
 * Wraps a subclass-made scrolling view and two ProgressBar indicators parked just outside its top
 * and bottom edges. onInterceptTouchEvent watches for a mostly vertical drag past the slop at an
 * end the subclass reports as reached. Once mPullDirection is set, it takes the gesture, and
 * onTouchEvent scrolls the whole layout after the finger. Releasing past mIndicatorSize holds the
 * indicator in view and calls the listener, and pulling stays off until onRefreshComplete is
 * called.
 */
package com.obtavan.gamesdk.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds a scrolling view. Pulled down past its top (or up past its end) by more than the
 * indicator height, it shows a spinning indicator and calls the listener; onRefreshComplete puts
 * it back. Which ends can be pulled is set by Mode.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/**
		 * These two are what the touch code checks; DISABLED is tested directly to turn all
		 * pulling off.
		 */
		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger travel counts half, so the list follows the finger at half speed. */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private View mHeaderView;
	private View mFooterView;
	private int mIndicatorSize;
	private int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private float mInitialX, mInitialY;
	/** 1 while pulling the start down, -1 while pulling the end up, 0 otherwise. */
	private int mPullDirection;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50 dp in pixels, which is 100 at density 2. It is both the indicators' size and the pull
		// distance needed to refresh.
		mIndicatorSize = (int) (50 * getResources().getDisplayMetrics().density);
		// Called from the constructor, before a subclass's own field initialisers run, so
		// createRefreshableView must not depend on the subclass's fields.
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The indicators sit just outside the top and bottom edges and come into view as the
		// whole layout scrolls.
		mHeaderView = new ProgressBar(context);
		addView(mHeaderView, new LayoutParams(mIndicatorSize, mIndicatorSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		mHeaderView.setTranslationY(-mIndicatorSize);
		mHeaderView.setVisibility(INVISIBLE);
		mFooterView = new ProgressBar(context);
		addView(mFooterView, new LayoutParams(mIndicatorSize, mIndicatorSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mFooterView.setTranslationY(mIndicatorSize);
		mFooterView.setVisibility(INVISIBLE);
	}

	/** Builds the scrolling view this layout wraps. */
	protected abstract T createRefreshableView(Context context);

	/** True when the view shows its first item from the top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last item to the bottom, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Ends a refresh: the indicator scrolls away and pulling is possible again. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mPullDirection = 0;
		scrollTo(0, 0);
		showIndicator();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh every touch goes to the child, so the list can scroll while the
		// indicator stays held.
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == 0) {
				// Checked again on every move, so a drag that reaches the list's end partway
				// through can still become a pull.
				startPullIfReady(ev);
			}
			break;
		}
		// Returning true takes the gesture: the child receives a cancel, and later events come to
		// onTouchEvent.
		return mPullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch, e.g. an empty list.
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mPullDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == 0) {
				startPullIfReady(ev);
			}
			if (mPullDirection != 0) {
				// Offsets are measured from the down point and halved by FRICTION, so 200 px of
				// finger travel scrolls 100 px, which at density 2 is just enough to refresh.
				float offset = (ev.getY() - mInitialY) / FRICTION;
				// Clamped toward the chosen end, so dragging back past the start leaves the layout
				// at rest instead of showing the other indicator.
				offset = mPullDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
				// A negative scroll y moves the content down and brings the header into view from
				// above.
				scrollTo(0, -Math.round(offset));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is treated like a release, so a cancelled pull past the threshold also
			// refreshes.
			if (mPullDirection != 0) {
				if (Math.abs(getScrollY()) >= mIndicatorSize) {
					// Pulled far enough: hold the indicator in view and ask for data.
					mRefreshing = true;
					// At density 2 this holds the header fully in view at -100 when pulling down,
					// or the footer at +100 when pulling up.
					scrollTo(0, -mPullDirection * mIndicatorSize);
					if (mOnRefreshListener != null) {
						if (mPullDirection > 0) {
							mOnRefreshListener.onPullDownToRefresh(this);
						} else {
							mOnRefreshListener.onPullUpToRefresh(this);
						}
					}
				} else {
					mPullDirection = 0;
					scrollTo(0, 0);
					showIndicator();
				}
			}
			return true;
		}
		return false;
	}

	/** A mostly vertical move past the touch slop starts a pull at an end that allows it. */
	private void startPullIfReady(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		float dx = ev.getX() - mInitialX;
		// Both travels are measured from the down point. A move within the slop, or one more
		// sideways than vertical, decides nothing yet.
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && mMode.canPullStart() && isReadyForPullStart()) {
			mPullDirection = 1;
		} else if (dy < 0 && mMode.canPullEnd() && isReadyForPullEnd()) {
			mPullDirection = -1;
		}
		// Called even when no end was chosen, which keeps both indicators hidden.
		showIndicator();
	}

	/** Only the indicator of the end being pulled is shown, so hidden ones do not spin. */
	private void showIndicator() {
		mHeaderView.setVisibility(mPullDirection > 0 ? VISIBLE : INVISIBLE);
		mFooterView.setVisibility(mPullDirection < 0 ? VISIBLE : INVISIBLE);
	}
}
