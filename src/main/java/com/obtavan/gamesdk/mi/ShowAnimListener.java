package com.obtavan.gamesdk.mi;

/**
 * 显示聊天动画
 *
 */
class ShowAnimListener extends MyAnimatorListener {
	/**
	 * After the show animation, a half-hide is queued for TIME_HIDE later.
	 */
	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();

		QTMIViewManager.hideMI();
	}

}
