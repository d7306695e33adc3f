/*
 * Animation listener that posts a message with code 1000 to the owning RotateImageLayout's handler
 * when the animation ends. Start and repeat events are ignored.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.os.Message;
import android.view.animation.Animation;

class RotateEndListener implements Animation.AnimationListener {
	final RotateImageLayout owner;

	RotateEndListener(RotateImageLayout rotateImageLayout) {
		owner = rotateImageLayout;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Message msg = Message.obtain();
		msg.what = 1000;
		owner.handler.sendMessage(msg);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
