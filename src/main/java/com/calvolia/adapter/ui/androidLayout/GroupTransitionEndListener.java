/*
 * Completes a page transition between two view groups: when the animation ends it calls
 * SlidingPageLayout.showRightPage with the groups captured at creation, and repeat and start
 * events are ignored.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.ViewGroup;
import android.view.animation.Animation;

class GroupTransitionEndListener implements Animation.AnimationListener {
  final ViewGroup from;
  final SlidingPageLayout owner;
  final ViewGroup to;

  GroupTransitionEndListener(SlidingPageLayout owner, ViewGroup from, ViewGroup to) {
    this.owner = owner;
    this.from = from;
    this.to = to;
  }

  public void onAnimationEnd(Animation animation) {
    owner.showRightPage(from, to);
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationStart(Animation animation) {
  }
}
