package com.obtavan.gamesdk.mi;

/**
 * 移动动画监听
 *
 */
class MoveAnimListener extends MyAnimatorListener {

	/**
	 * After snapping to the edge, a half-hide is queued.
	 */
	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		QTMIViewManager.hideMI();
	}

}
