/*
 * Runs while SwipeView reports the view animating, moving scrollOffsetY back by headPull each step
 * and flushing pending events. In tail mode it first checks whether the coming step would cross
 * the footer boundary; if so, and layoutPages is not 4, it runs the right action, snaps, animates
 * the head out, finishes the tail and stops. When the fling limit is first reached the pull
 * restarts from touchSlop, guarded by headFlinging, then shrinks by one per step with longer
 * sleeps. A non-positive pull or any Throwable ends the loop.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

/**
 * Animates the head pull of a {@link SwipeView}. In header mode it fires the
 * right action once the scroll offset crosses the footer boundary.
 */
class ScrollAnimThread extends Thread {
    final SwipeView view;

    ScrollAnimThread(SwipeView parent) {
        view = parent;
    }

    public void run() {
        while (SwipeView.isAnimating(view)) {
            try{
                if (view.tailVisible) {
                    // Crossing the footer boundary while no footer load is running
                    if (view.scrollOffsetY >= view.fillHeight - view.visibleSize() + view.footerContent.getOuterHeight()
                            && view.scrollOffsetY - view.headPull < view.fillHeight - view.visibleSize() + view.footerContent.getOuterHeight()
                            && view.footerContent.layoutPages() != 4) {
                        view.runRightAction();
                        // Snap directly to the footer boundary
                        view.scrollOffsetY = view.fillHeight - view.visibleSize() + view.footerContent.getOuterHeight();
                        view.animateHeadOut();
                        SwipeView.finishTail(view);
                        LockEventManager.flushPending();
                        break;
                    } else if (view.headPull <= 2) {
                        SwipeView.recheckTail(view);
                    }
                }
                if (view.headPull > 0) {
                    view.scrollOffsetY -= view.headPull;
                    // On first reaching the limit, snap to it and restart the pull
                    if (view.scrollOffsetY <= view.fillHeight - view.visibleSize() + view.flingThreshold && !view.headFlinging) {
                        view.scrollOffsetY = view.fillHeight - view.visibleSize() + view.flingThreshold;
                        view.headPull = view.touchSlop;
                        view.headFlinging = true;
                    }
                    // Past the limit each step reduces the pull by one, so the motion decays to a
                    // stop.
                    if (view.scrollOffsetY <= view.fillHeight - view.visibleSize() + view.flingThreshold) {
                        view.headPull--;
                    }
                    view.syncSecondaryBar();

                    // Smaller remaining pull means a longer delay
                    if (view.headPull >= 15) {
                        Thread.sleep(15);
                    } else if (view.headPull >= 12) {
                        Thread.sleep(18);
                    } else if (view.headPull >= 9) {
                        Thread.sleep(19);
                    } else if (view.headPull >= 7) {
                        Thread.sleep(20);
                    } else if (view.headPull == 6) {
                        Thread.sleep(30);
                    } else if (view.headPull == 5) {
                        Thread.sleep(40);
                    } else if (view.headPull == 4) {
                        Thread.sleep(50);
                    } else if (view.headPull == 3) {
                        Thread.sleep(60);
                    } else if (view.headPull == 2) {
                        Thread.sleep(70);
                    } else if (view.headPull == 1) {
                        Thread.sleep(80);
                    } else if (view.headPull == 0) {
                        Thread.sleep(90);
                        // At 0 the head is animated out; the next pass then breaks because the
                        // pull is no longer positive.
                        view.animateHeadOut();
                    } else {
                        Thread.sleep(10);
                    }

                    LockEventManager.flushPending();
                } else {
                    break;
                }
            } catch (Throwable e) {
                MscLogger.logException(e);
                e.printStackTrace();
                break;
            }
        }
    }
}
