package com.calvolia.adapter.ui;

import android.view.animation.Animation;

/**
 * When the bottom bar has slid out, its buttons stay locked until it slides in again.
 */
class SlideOutListener implements Animation.AnimationListener {
	final PicViewActivity activity;

	SlideOutListener(PicViewActivity activity) {
		this.activity = activity;
	}

	public void onAnimationEnd(Animation animation) {
		activity.chromeLocked = true;
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
