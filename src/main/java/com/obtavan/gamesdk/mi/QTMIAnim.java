/*
 * Steps a single value toward a target, for one of four frame-driven animations: X translation,
 * alpha, step fraction or hide fraction. A set*Anim call stores the start, target and increment
 * for its kind and sets type. Each later get*Value call adds the increment once, clamps at the
 * target and then calls setAnimEnd, which sets isEnd and notifies the listener. resetAnim puts
 * every value back to ERROR_RESULT and drops the listener, so setQTMIAnimListener must be called
 * after it.
 */
package com.obtavan.gamesdk.mi;

import com.obtavan.gamesdk.util.LogDebugger;

public class QTMIAnim {
	final String TAG = "QTMIAnim";

	/**
	 * Each constant is a distinct single bit, one per animation kind, and type holds one of them.
	 */
	public int TYPE_TRANSLATION_X = 0x0001;
	public int TYPE_ALPHA = 0x0001 << 4;
	public int TYPE_STEP = 0x0001 << 8;
	public int TYPE_HIDE = 0x0001 << 12;

	private static final int ANIM_DSTEP = 20;
	private static final int ANIM_DSTEP2 = 6;

	public int type;
	/**
	 * Sentinel for an unset value; each getter returns it while its start or target is still
	 * unset.
	 */
	public static final int ERROR_RESULT = -10000;
	public int nowX;
	public int destX;
	public int dx;

	public float nowA;
	public float destA;
	public float da;

	public int nowStep;
	public int destStep;
	public int ds;

	public int nowH;
	public int destH;
	public int dh;

	public boolean isEnd;
	public boolean isCancel;

	public QTMIAnimListener mQTMIAnimListener;

	public void resetAnim() {
		LogDebugger.info(TAG, "resetAnim");
		type = 0;
		nowX = ERROR_RESULT;
		destX = ERROR_RESULT;
		dx = ERROR_RESULT;

		nowA = ERROR_RESULT;
		destA = ERROR_RESULT;
		da = ERROR_RESULT;

		nowStep = ERROR_RESULT;
		destStep = ERROR_RESULT;
		ds = ERROR_RESULT;

		nowH = ERROR_RESULT;
		destH = ERROR_RESULT;
		dh = ERROR_RESULT;

		isEnd = false;
		isCancel = false;

		mQTMIAnimListener = null;
	}

	public void setTXAnim(int x1, int x2) {
		type = TYPE_TRANSLATION_X;
		destX = x2;
		nowX = x1;
		dx = destX - nowX;
		// Long moves take 1/20 of the distance per call and short ones take 1/6. For example,
		// 0→100 gives 100/20=5, while 0→30 gives 30/20=1, which is below 2, so 30/6=5 is used
		// instead.
		if (Math.abs(dx / ANIM_DSTEP) < 2) {
			dx = dx / ANIM_DSTEP2;
		} else {
			dx = dx / ANIM_DSTEP;
		}
		// Integer division gives 0 for tiny moves (0→3 gives 3/6=0). Forcing ±1 keeps the value
		// moving so it can reach the target.
		if (dx == 0) {
			if (x1 > x2) {
				dx = -1;
			} else {
				dx = 1;
			}
		}
	}

	public void setAAnim(int a1, int a2) {
		type = TYPE_ALPHA;
		nowA = a1;
		destA = a2;
		// The step is fixed at +0.1 per call, so with a2 at or below a1 the first getAValue call
		// already clamps to a2 and ends.
		da = 0.1f;

	}

	public void setSAnim(int s1, int s2) {
		type = TYPE_STEP;
		nowStep = s1;
		destStep = s2;
		ds = 1;
	}

	public void setHAnim(int h1, int h2) {
		type = TYPE_HIDE;
		nowH = h1;
		destH = h2;
		dh = 1;
	}

	public int getType() {
		return type;
	}

	public int getXValue() {
		if (nowX == ERROR_RESULT || destX == ERROR_RESULT) {
			return ERROR_RESULT;
		}

		// Advances before returning, so the first value returned is start+dx, not the start
		// itself.
		nowX += dx;

		if (dx > 0 && nowX >= destX) {
			nowX = destX;
			setAnimEnd();
		} else if (dx < 0 && nowX <= destX) {
			nowX = destX;
			setAnimEnd();
		}
		return nowX;
	}

	public float getAValue() {
		if (nowA == ERROR_RESULT || destA == ERROR_RESULT) {
			return ERROR_RESULT;
		}

		nowA += da;

		if (da > 0 && nowA >= destA) {
			nowA = destA;
			setAnimEnd();
		} else if (da < 0 && nowA <= destA) {
			nowA = destA;
			setAnimEnd();
		}
		return nowA;
	}

	public float getSValue() {
		if (nowStep == ERROR_RESULT || destStep == ERROR_RESULT) {
			return ERROR_RESULT;
		}

		nowStep += ds;

		if (ds > 0 && nowStep >= destStep) {
			nowStep = destStep;
			setAnimEnd();
		} else if (ds < 0 && nowStep <= destStep) {
			nowStep = destStep;
			setAnimEnd();
		}

		// Returns progress as nowStep/destStep, so 0→10 gives 0.1, 0.2 … 1.0. With s1=0 and s2=0
		// the clamp leaves 0, and 0 is returned instead of 0/0.
		if (nowStep == 0) {
			return 0f;
		} else {
			return (float) nowStep / (float) destStep;
		}
	}

	public float getHValue() {
		if (nowH == ERROR_RESULT || destH == ERROR_RESULT) {
			return ERROR_RESULT;
		}

		nowH += dh;

		if (dh > 0 && nowH >= destH) {
			nowH = destH;
			setAnimEnd();
		} else if (dh < 0 && nowH <= destH) {
			nowH = destH;
			setAnimEnd();
		}

		if (nowH == 0) {
			return 0f;
		} else {
			return (float) nowH / (float) destH;
		}
	}

	public boolean isCancel() {
		return isCancel;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public void setCancel() {
		// No getter checks this flag; callers must read isCancel() themselves to stop stepping.
		isCancel = true;
		if (mQTMIAnimListener != null) {
			mQTMIAnimListener.onAnimationCancel();
		}
	}

	public void setAnimEnd() {
		isEnd = true;
		if (mQTMIAnimListener != null) {
			mQTMIAnimListener.onAnimationEnd();
		}
	}

	public void setQTMIAnimListener(QTMIAnimListener qtmiAnimListener) {
		mQTMIAnimListener = qtmiAnimListener;
	}

	public interface QTMIAnimListener {
		public void onAnimationEnd();

		public void onAnimationCancel();
	}

}
