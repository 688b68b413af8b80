package com.obtavan.gamesdk.mi;

import com.obtavan.gamesdk.mi.QTMIAnim.QTMIAnimListener;
import com.obtavan.gamesdk.util.LogDebugger;

/**
 * QTMIAnimListener监听的公用定义
 *
 */
class MyAnimatorListener implements
		QTMIAnimListener {
	/**
	 * Clears the shadow and isAnimating, then saves the position so the next add restores it.
	 */
	@Override
	public void onAnimationEnd() {
		LogDebugger.info("QTMIViewManager", "onAnimationEnd");

		if (QTMIViewManager.mShadow != null)
			QTMIViewManager.mShadow.getDrawable().setLevel(0);
		QTMIViewManager.isAnimating = false;
		QTMIViewManager.saveXY();
	}

	/**
	 * Restores full width and level 1, but does not save the position or clear isAnimating.
	 */
	@Override
	public void onAnimationCancel() {
		LogDebugger.info("QTMIViewManager", "onAnimationCancel");

		if (QTMIViewManager.mShadow != null)
			QTMIViewManager.mShadow.getDrawable().setLevel(0);
		if (QTMIViewManager.mMark != null) {
			QTMIViewManager.markParams.width = QTMIViewManager.width;
			QTMIViewManager.mMark.getDrawable().setLevel(1);
		}
	}

}
