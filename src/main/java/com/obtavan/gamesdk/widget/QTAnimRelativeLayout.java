/*
 * A RelativeLayout that cycles its children as a vertical ticker. showNext slides the shown child
 * up out of view while the next one rises from below, then hides the old child and advances
 * currentIndex. getAnimator builds the pair of animations and attaches a listener whose start and
 * end callbacks run setViewStartAnim and setViewEndAnim. Both callbacks use currentIndex to pick
 * the same two children as the animation did. With fewer than two children nothing happens.
 */
package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class QTAnimRelativeLayout extends RelativeLayout {

	public AnimatorSet animation = new AnimatorSet();
	/**
	 * Length of each slide, in milliseconds.
	 */
	private long DURATION_MOVE = 200;
	/**
	 * Index of the shown child, wrapping modulo the child count.
	 */
	public int currentIndex = 0;

	public QTAnimRelativeLayout(Context context) {
		super(context);
	}

	public QTAnimRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void init() {
		currentIndex = 0;
	}

	public int getDisplayedChild() {
		return currentIndex;
	}

	public void showNext() {
		if (getChildCount() > 1) {
			// getAnimator calls cancel on this field before anything else, so it must not be null.
			if (animation == null) {
				animation = new AnimatorSet();
			}
			AnimatorSet animation2 = getAnimator();
			if (animation2 != null) {
				animation2.start();
			}
		}
	}

	public AnimatorSet getAnimator() {
		// Stops any slide still running before a new set replaces it; every call makes a new set.
		animation.cancel();
		animation = new AnimatorSet();
		int height = getHeight();
		int count = getChildCount();
		if (count > 1) {
			// Example: with 3 children and currentIndex 2, child 2 slides out and child 0 slides
			// in.
			int currentPosition = currentIndex % count;
			int nextPosition = (currentIndex + 1) % count;

			View currentView = getChildAt(currentPosition);
			View nextView = getChildAt(nextPosition);

			// Both slides cover the layout's height, so the outgoing child ends fully above and
			// the incoming one starts fully below; a height of 0 before layout gives no visible
			// movement.
			ObjectAnimator animatorCurrent = ObjectAnimator.ofFloat(currentView, "translationY", 0, -height);
			animatorCurrent.setInterpolator(new AccelerateInterpolator());
			animatorCurrent.setDuration(DURATION_MOVE);

			ObjectAnimator animatorNext = ObjectAnimator.ofFloat(nextView, "translationY", height, 0);
			animatorNext.setInterpolator(new AccelerateInterpolator());
			animatorNext.setDuration(DURATION_MOVE);

			animation.play(animatorCurrent).with(animatorNext);
			
			animation.addListener(mAnimatorListener);
			return animation;
		}
		return null;
	}
	
	protected void setViewStartAnim() {
		int count = getChildCount();
		if (count > 1) {
			int currentPosition = currentIndex % count;
			int nextPosition = (currentIndex + 1) % count;

			View currentView = getChildAt(currentPosition);
			View nextView = getChildAt(nextPosition);
			
			if (currentView != null && nextView != null) {
				// Both children must be visible during the slide, because the end step of an
				// earlier cycle hid the one now coming in.
				currentView.setVisibility(View.VISIBLE);
				nextView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void setViewEndAnim() {
		int count = getChildCount();
		if (count > 1) {
			int currentPosition = currentIndex % count;
			int nextPosition = (currentIndex + 1) % count;

			View currentView = getChildAt(currentPosition);
			View nextView = getChildAt(nextPosition);
			
			if (currentView != null && nextView != null) {
				currentView.setVisibility(View.INVISIBLE);
				nextView.setVisibility(View.VISIBLE);
				// Translations are reset so the hidden child starts its next slide from its
				// resting position.
				ViewHelper.setTranslationY(currentView, 0);
				ViewHelper.setTranslationY(nextView, 0);
			}
			// The index advances only when a slide ends, so the next call picks the following
			// pair.
			this.currentIndex = (this.currentIndex + 1) % count;
		}
	}
	
	Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator arg0) {
			setViewStartAnim();
		}

		@Override
		public void onAnimationRepeat(Animator arg0) {
		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			setViewEndAnim();
		}

		@Override
		public void onAnimationCancel(Animator arg0) {
		}
    };
}
