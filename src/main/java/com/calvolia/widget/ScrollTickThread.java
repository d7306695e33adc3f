/*
 * Loops while headVelocity stays non-zero. Each tick drags the secondary bar when released is set,
 * and sleeps by velocity only when a secondary bar exists, so without one the ticks run with no
 * delay. It then posts the view synchronously when the active canvas is a MapStatusSink, or else
 * flushes pending events. Only an interrupt is caught, and it ends the loop.
 */
package com.calvolia.widget;

/**
 * Ticks while the head velocity of a {@link SwipeView} is non-zero, pacing
 * each step by the current velocity and posting or flushing UI events.
 */
class ScrollTickThread extends Thread {
    final SwipeView view;

    ScrollTickThread(SwipeView owner) {
        view = owner;
    }

    public void run() {
        while (view.headVelocity != 0) {
            try {
                if (view.released) {
                    view.dragSecondary();
                }

                if (view.secondaryBar != null) {
                    // 15 ms at a velocity of 15 or more, rising to 90 ms at 0; negative velocities
                    // sleep 10 ms.
                    if (view.headVelocity >= 15) {
                        Thread.sleep(15);
                    } else if (view.headVelocity >= 12) {
                        Thread.sleep(18);
                    } else if (view.headVelocity >= 9) {
                        Thread.sleep(19);
                    } else if (view.headVelocity >= 7) {
                        Thread.sleep(20);
                    } else if (view.headVelocity == 6) {
                        Thread.sleep(30);
                    } else if (view.headVelocity == 5) {
                        Thread.sleep(40);
                    } else if (view.headVelocity == 4) {
                        Thread.sleep(50);
                    } else if (view.headVelocity == 3) {
                        Thread.sleep(60);
                    } else if (view.headVelocity == 2) {
                        Thread.sleep(70);
                    } else if (view.headVelocity == 1) {
                        Thread.sleep(80);
                    } else if (view.headVelocity == 0) {
                        Thread.sleep(90);
                        // The head is animated in only when SwipeView reports it not blocked.
                        if (!SwipeView.isHeadBlocked(view)) {
                            view.animateHeadIn();
                        }
                    } else {
                        Thread.sleep(10);
                    }
                }

                // Map canvases get the view posted synchronously; any other canvas only has
                // pending events flushed.
                if (UiManager.getActiveCanvas() instanceof MapStatusSink) {
                    LockEventManager.postEventSync(view);
                } else {
                    LockEventManager.flushPending();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
