/*
 * Does the same end-of-animation scroll as ScrollEndListener, reached through
 * SlideOutClickListener, then sets the host's animState to 1. For example, with startY 0 the
 * layout scrolls back to x 0 and screenWidth becomes 0.
 */
package io.dcloud.window;

import android.view.animation.Animation;

class ScrollRestoreListener implements Animation.AnimationListener {
    private final NamedLayout scrollView;
    final SlideOutClickListener host;

    ScrollRestoreListener(SlideOutClickListener host, NamedLayout scrollView) {
        this.host = host;
        this.scrollView = scrollView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        scrollView.scrollTo(-host.host.startY, 0);
        host.host.screenWidth = host.host.startY;
        host.host.animState = 1;
    }
}
