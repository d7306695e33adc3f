/*
 * Animation listener that acts only when its animation ends. It scrolls the named layout
 * horizontally to the negated startY and copies startY into the host's screenWidth. It reaches the
 * WindowHost through SlideInClickListener.host.
 */
package io.dcloud.window;

import android.view.animation.Animation;

class ScrollEndListener implements Animation.AnimationListener {
    private final NamedLayout scrollView;
    final SlideInClickListener host;

    ScrollEndListener(SlideInClickListener host, NamedLayout scrollView) {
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
    }
}
