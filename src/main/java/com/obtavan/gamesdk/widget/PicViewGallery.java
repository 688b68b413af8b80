/*
 * A full-screen image Gallery whose selected item holds a zoomable PicImageView as its first
 * child. A touch listener turns two-finger moves into zoom. onScroll pans an enlarged image until
 * its edge is reached, then lets the gallery page. onTouchEvent feeds a gesture detector for
 * double-tap zoom and single-tap callbacks, and on release slides an enlarged image back
 * vertically. Image size is compared with the screen size held in static fields of
 * QTShowImgsActivity, and each fling moves one item through key events.
 */
package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.obtavan.gamesdk.activity.QTShowImgsActivity;

public class PicViewGallery extends Gallery {
	/**
	 * Receives every event in onTouchEvent before the gallery does, and drives double tap and
	 * confirmed single tap.
	 */
	private GestureDetector gestureScanner;
	/**
	 * Each handler reassigns this from the selected item before using it, so no handler relies on
	 * an earlier value.
	 */
	PicImageView imageView;

	public interface SingleTapConfirmed {
		boolean onSingleTapConfirmed(MotionEvent e);
	}
	
    /**
     * Optional; when it is null, confirmed single taps are consumed with no further action.
     */
    SingleTapConfirmed mSingleTapConfirmed;
    
    public void setSingleTapConfirmed(SingleTapConfirmed singleTapConfirmed)
    {
    	mSingleTapConfirmed = singleTapConfirmed;
    }

	public PicViewGallery(Context context) {
		super(context);
		init();
	}

	public PicViewGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PicViewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		gestureScanner = new GestureDetector(new MySimpleGesture());
		setOnTouchListener(new OnTouchListener() {
			// Finger distance at the first two-pointer move of a gesture; 0 means it has not been
			// sampled yet.
			float baseValue;
			// Image scale at touch down, so each zoom step is relative to the gesture start rather
			// than compounding.
			float originalScale;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewGroup v1 = (ViewGroup) getSelectedView();
				View view = v1.getChildAt(0);
				if (view instanceof PicImageView) {
					imageView = (PicImageView) view;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Reset for each gesture so the next two-pointer move becomes the new
						// baseline.
						baseValue = 0;
						originalScale = imageView.getScale();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (event.getPointerCount() == 2) {
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float value = (float) Math.sqrt(x * x + y * y);
							if (baseValue == 0) {
								baseValue = value;
							} else {
								// Example: fingers 200 px apart at the first sample and 300 px
								// now, with an original scale of 1.5, give zoomTo(2.25) about the
								// first pointer.
								float scale = value / baseValue;
								imageView.zoomTo(originalScale * scale, event.getX(0), event.getY(0), true);
							}
						}
					}
				}
				// Returning false leaves the event to onTouchEvent, so the gesture detector and
				// gallery scrolling still run.
				return false;
			}
		});
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		ViewGroup v = (ViewGroup) this.getSelectedView();
		View view = v.getChildAt(0);
		if (view instanceof PicImageView) {
			imageView = (PicImageView) view;
			float[] val = new float[9];
			Matrix m = imageView.getImageMatrix();
			m.getValues(val);
			float imgWidth = imageView.getScale() * imageView.getImageWidth();
			float imgHeight = imageView.getScale() * imageView.getImageHeight();
			 // The int casts truncate, so an image larger by under one pixel still counts as
			 // fitting and scrolls the gallery.
			 if ((int) imgWidth <= QTShowImgsActivity.viewScreenWidth && (int) imgHeight <= QTShowImgsActivity.ViewScreenHeight) {
			 super.onScroll(e1, e2, distanceX, distanceY);
			 } else {
				// Enlarged image: pan it until its edge is reached, then let the gallery scroll
				float left = val[Matrix.MTRANS_X];
				float right = val[Matrix.MTRANS_X] + imgWidth;
				Rect r = new Rect();
				imageView.getGlobalVisibleRect(r);
				// Positive distanceX means the finger moved left, bringing content from the right
				// into view.
				if (distanceX > 0) {
					// A positive visible left means this item is already partly scrolled in, so
					// the gallery keeps moving instead of panning the image.
					if(r.left>0)
					{
						super.onScroll(e1, e2, distanceX, distanceY);
					}else if (right < QTShowImgsActivity.viewScreenWidth)
					 {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						// Otherwise the image follows the finger on both axes.
						imageView.postTranslate(-distanceX, -distanceY);
					}
				} else if (distanceX < 0) {
					// Mirror of the leftward case: page when the item's right edge is inside the
					// screen or the image's left edge is already in view.
					if(r.right<QTShowImgsActivity.viewScreenWidth)
					{
						super.onScroll(e1, e2, distanceX, distanceY);
					}
					else if (left > 0)
					{
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						imageView.postTranslate(-distanceX, -distanceY);
					}
				}
			}
		}else
		{
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		return false;
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		// 按两下的第二下Touch down时触发
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			ViewGroup v1 = (ViewGroup) getSelectedView();
			View view = v1.getChildAt(0);
			if (view instanceof PicImageView) {
				imageView = (PicImageView) view;
				// Toggle: an image zoomed past SCALE_ORIGI returns to scale 1.0, otherwise it
				// jumps to mMaxZoom, both about the screen centre.
				if (imageView.getScale() > PicImageView.SCALE_ORIGI) {
					imageView.zoomTo(1.0f, QTShowImgsActivity.viewScreenWidth/2, QTShowImgsActivity.ViewScreenHeight/2, 200f);
				} else {
					imageView.zoomTo(PicImageView.mMaxZoom, QTShowImgsActivity.viewScreenWidth/2, QTShowImgsActivity.ViewScreenHeight/2, 200f);
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if(mSingleTapConfirmed!=null)
			{
				mSingleTapConfirmed.onSingleTapConfirmed(e);
			}
			// Consumed whether or not a listener is set.
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, including ACTION_UP, before the snap-back below.
		gestureScanner.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			ViewGroup v = (ViewGroup) getSelectedView();
			View view = v.getChildAt(0);
			if (view instanceof PicImageView) {
				imageView = (PicImageView) view;
				float imgWidth = imageView.getScale() * imageView.getImageWidth();
				float imgHeight = imageView.getScale() * imageView.getImageHeight();
				if ((int) imgWidth <= QTShowImgsActivity.viewScreenWidth && (int) imgHeight <= QTShowImgsActivity.ViewScreenHeight) {

				} else {
					// Move the enlarged image back vertically after release
					float[] val = new float[9];
					Matrix m = imageView.getImageMatrix();
					m.getValues(val);
					float top = val[Matrix.MTRANS_Y];
					float bottom = val[Matrix.MTRANS_Y] + imgHeight;
					// A shorter image must not overhang an edge. Example: with a screen of 800, an
					// image of 600 at top 300 and bottom 900 moves by -100 so its bottom meets the
					// screen bottom.
					if (imgHeight < QTShowImgsActivity.ViewScreenHeight) {
						if (top > 0) {
							if (bottom > QTShowImgsActivity.ViewScreenHeight) {
								imageView.postTranslateDur(QTShowImgsActivity.ViewScreenHeight - bottom, 200);
							}
						}
						if (bottom < QTShowImgsActivity.ViewScreenHeight) {
							if (top < 0) {
								imageView.postTranslateDur(-top, 200);
							}
						}
					} else {
						// A taller image may show no gap: a gap above (top > 0) pulls the top to
						// 0, and a gap below (bottom < screen) pushes the bottom down to the
						// screen height.
						if (top > 0) {
							if (bottom > QTShowImgsActivity.ViewScreenHeight) {
								imageView.postTranslateDur(-top, 200);
							}
						}
						if (bottom < QTShowImgsActivity.ViewScreenHeight) {
							if (top < 0) {
								imageView.postTranslateDur(QTShowImgsActivity.ViewScreenHeight - bottom, 200);
							}
						}
					}
				}
			}
			break;
		}
		// The gallery still handles the event after the detector and the snap-back, so its own
		// scrolling and release handling keep working.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Drags of under 30 px horizontally are consumed without paging.
		if (Math.abs((int) (e1.getX() - e2.getX())) < 30) {
			return true;
		}
		int keyCode;
		if (isScrollingLeft(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// Paging through D-pad key codes moves one item per fling instead of a momentum scroll;
		// the event passed to onKeyDown is null.
		onKeyDown(keyCode, null);
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// True when the finger moved right, which maps to DPAD_LEFT, the previous item.
		if (e2.getX() > e1.getX()) {
			return true;
		} else {
			return false;
		}
	}
}
