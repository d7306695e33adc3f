/*
 * Moves scrollOffsetX back by tailPull through setScrollOffsetX while SwipeView reports scrolling,
 * notifying after each step. The limit is maxHeight - innerWidth + flingThreshold. The first time
 * it is reached, guarded by settling, the offset snaps there and the pull restarts from touchSlop,
 * then drops by one per step. A non-positive pull or any logged Throwable ends the thread.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.display.ScreenConfig;

/**
 * Animates the tail pull of a {@link SwipeView}, sleeping longer between
 * steps as the remaining pull gets smaller.
 */
class ScrollFrameThread extends Thread {
    final SwipeView view;

    ScrollFrameThread(SwipeView owner) {
        view = owner;
    }

    public void run() {
        while (SwipeView.isScrolling(view)) {
            try {
                if (view.tailPull > 0) {
                    view.setScrollOffsetX(view.scrollOffsetX - view.tailPull);
                    if (view.scrollOffsetX <= view.maxHeight - view.getInnerWidth() + view.flingThreshold &&
                            !view.settling) {
                        view.setScrollOffsetX(view.maxHeight - view.getInnerWidth() + view.flingThreshold);
                        view.tailPull = view.touchSlop;
                        view.settling = true;
                    }
                    // Past the limit the pull shrinks by one each step, e.g. touchSlop 10 decays
                    // through 9, 8, ... to 0.
                    if (view.scrollOffsetX <= view.maxHeight - view.getInnerWidth() + view.flingThreshold) {
                        view.tailPull--;
                    }
                    SwipeView.notifyScrollChanged(view);
                    // One named platform always sleeps a fixed 8 ms, skipping the ladder and the
                    // animateTailOut call below; others slow from 15 ms to 90 ms as the pull
                    // falls.
                    if (ScreenConfig.platformName == "BlackBerry") {
                        Thread.sleep(8);
                    } else if (view.tailPull >= 15) {
                        Thread.sleep(15);
                    } else if (view.tailPull >= 12) {
                        Thread.sleep(18);
                    } else if (view.tailPull >= 9) {
                        Thread.sleep(19);
                    } else if (view.tailPull >= 7) {
                        Thread.sleep(20);
                    } else if (view.tailPull == 6) {
                        Thread.sleep(30);
                    } else if (view.tailPull == 5) {
                        Thread.sleep(40);
                    } else if (view.tailPull == 4) {
                        Thread.sleep(50);
                    } else if (view.tailPull == 3) {
                        Thread.sleep(60);
                    } else if (view.tailPull == 2) {
                        // The tail is animated out at a pull of 2, before the last two slow steps
                        // rather than at 0.
                        view.animateTailOut();
                        Thread.sleep(70);
                    } else if (view.tailPull == 1) {
                        Thread.sleep(80);
                    } else if (view.tailPull == 0) {
                        Thread.sleep(90);
                    } else {
                        Thread.sleep(10);
                    }
                    // Pending events are flushed once per step so each offset change is drawn.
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
