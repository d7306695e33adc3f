/*
 * Animation listener that, once the animation ends, puts back a view's saved layout parameters,
 * resets the scroll view's scrollbar settings, requests focus on it, and asks the paragraph to
 * retry its load.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ScrollView;

import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.Paragraph;

class ScrollRestoreAnimationListener implements Animation.AnimationListener {
  final Paragraph layout;
  final LayoutManager owner;
  final ViewGroup.LayoutParams params;
  final ScrollView scrollView;
  final View view;

  ScrollRestoreAnimationListener(LayoutManager owner, Paragraph layout, View view, ViewGroup.LayoutParams params, ScrollView scrollView) {
    this.owner = owner;
    this.layout = layout;
    this.view = view;
    this.params = params;
    this.scrollView = scrollView;
  }

  /**
   * Each target is optional; a null view or a null scroll view is skipped.
   */
  final void restoreState() {
    if (view != null) {
      view.setLayoutParams(params);
    }
    if (scrollView != null) {
      scrollView.setScrollBarStyle(0);
      scrollView.setVerticalScrollBarEnabled(false);
      scrollView.setScrollbarFadingEnabled(false);
      scrollView.requestFocusFromTouch();
    }
  }

  public void onAnimationEnd(Animation animation) {
    // View changes must happen on the main thread. Off it, the restore is posted through
    // RestoreStateCallback.
    if (com.calvolia.adapter.PlatformUtil.isOnMainThread())
      restoreState();
    else {
      com.calvolia.adapter.PlatformUtil.sendMessageZero((BackProcessor) new RestoreStateCallback(this), (Object) null);
    }
    // retryLoad runs at once on every path, so when the restore is posted from another thread, the
    // retry can start before the restore has run.
    layout.retryLoad();
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationStart(Animation animation) {
  }
}
