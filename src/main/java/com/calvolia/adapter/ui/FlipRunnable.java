/*
 * Starts a 400 ms decelerating FlipAnimation on the activity's canvas layout. It turns from -90 to
 * 0 degrees about the middle of the view size and keeps its final state. Both image views request
 * focus first, and auto-hide is scheduled again afterwards.
 */
package com.calvolia.adapter.ui;

import android.view.animation.DecelerateInterpolator;

//翻转动画
final class FlipRunnable implements Runnable {
	final PicViewActivity activity;

	FlipRunnable(PicViewActivity picViewActivity) {
		this.activity = picViewActivity;
	}

	@Override
	public void run() {

		float centerX = activity.viewWidth / 2.0f;
		float centerY = activity.viewHeight / 2.0f;
		activity.imageView.requestFocus();
		activity.nextImageView.requestFocus();

		FlipAnimation rotation = new FlipAnimation(activity, -90, 0, centerX,
				centerY, 0f, true);
		rotation.setDuration(400);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		activity.canvasLayout.startAnimation(rotation);
		activity.scheduleAutoHide();
	}
}
