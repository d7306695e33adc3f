/*
 * Listens to an animation and, when it ends, asks the sliding layout to show its left page using
 * the two view groups captured at construction; start and repeat events do nothing.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.ViewGroup;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {

	final SlidingPageLayout owner;
	
	final ViewGroup nearLViewGroup;
	
	final ViewGroup nearRViewGroup;

	AnimationEndListener(SlidingPageLayout owner, ViewGroup nearLViewGroup, ViewGroup nearRViewGroup) {
		this.owner = owner;
		this.nearLViewGroup = nearLViewGroup;
		this.nearRViewGroup = nearRViewGroup;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.owner.showLeftPage(nearLViewGroup, nearRViewGroup);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
