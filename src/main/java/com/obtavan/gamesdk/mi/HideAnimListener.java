package com.obtavan.gamesdk.mi;

/**
 * 隐藏聊天动画
 */
class HideAnimListener extends MyAnimatorListener {
	/**
	 * Only the shared end handling runs, with no follow-up hide queued.
	 */
	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
	}
}
