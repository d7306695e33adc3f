/*
 * Completes a page transition between two BaseView pages: when the animation ends it calls
 * SlidingPageLayout.showRightPage with the captured from and to views, and repeat and start events
 * are ignored.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.animation.Animation;

class PageTransitionEndListener implements Animation.AnimationListener {
  final BaseView from;
  final SlidingPageLayout owner;
  final BaseView to;

  PageTransitionEndListener(SlidingPageLayout owner, BaseView from, BaseView to) {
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
