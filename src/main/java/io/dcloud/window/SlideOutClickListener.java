/*
 * On click, animates a NamedLayout from host.screenWidth out to host.startY and hands the end of
 * the animation to ScrollRestoreListener.
 */
package io.dcloud.window;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import io.dcloud.adapter.util.NetworkUtils;

class SlideOutClickListener implements View.OnClickListener {

	final WindowHost host;
	private final NamedLayout view;

	SlideOutClickListener(WindowHost windowHost, NamedLayout view2) {
		host = windowHost;
		this.view = view2;
	}

	@Override
	public void onClick(View v) {
		// Integer division rounds displayWidth down to a multiple of 5, for example 1082 / 5 = 216
		// and 216 * 5 = 1080.
		host.startY = NetworkUtils.displayWidth / 5 * 5;
		Animation mAnimation = new TranslateAnimation(host.screenWidth, host.startY, 0, 0);
		mAnimation.setInterpolator(new AccelerateInterpolator(2.0f));
		mAnimation.setDuration(host.animDuration);
		mAnimation.setAnimationListener(new ScrollRestoreListener(this, view));
		view.startAnimation(mAnimation);
	};
}
