/*
 * Runs the release bounce of a SwipeView on its own thread, reading and writing the view's fields
 * directly. While released stays set, each frame moves scrollOffsetX forward by tailPull. The
 * first time the offset reaches -flingThreshold, it is pulled back by flingThreshold, the step is
 * reset to touchSlop and settling is set. From then on the step drops by one per frame until it is
 * no longer positive.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.display.ScreenConfig;

class BounceThread extends Thread {
    final SwipeView view;

    BounceThread(SwipeView _view) {
        super();

        this.view = _view;
    }

    @Override
    public void run() {
        // The loop also ends, through the break below, once tailPull is no longer positive.
        while (view.released) {

            try {

                if (view.tailPull > 0) {

                    view.setScrollOffsetX(view.scrollOffsetX
                            + view.tailPull);
                    // The settling flag limits this snap-back to the first crossing.
                    if (view.scrollOffsetX
                            >= -view.flingThreshold
                            && !view.settling) {
                        view.setScrollOffsetX(view.scrollOffsetX
                                - view.flingThreshold);

                        view.tailPull = view.touchSlop;
                        view.settling = true;
                    }

                    // Counts down only past the threshold, for example 3, 2, 1, 0. After the 0
                    // frame the next pass breaks.
                    if (view.scrollOffsetX >= -view.flingThreshold) {
                        view.tailPull--;
                    }

                    view.settleBoth();
                    // The frame delay grows as the step shrinks, from 15 ms at 15 or more to 90 ms
                    // at 0, so the motion slows near the end. A step of 3 also starts
                    // animateTailOut.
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
                        view.animateTailOut();
                    } else if (view.tailPull == 2) {
                        Thread.sleep(70);
                    } else if (view.tailPull == 1) {
                        Thread.sleep(80);
                    } else if (view.tailPull == 0) {
                        Thread.sleep(90);
                    } else {
                        Thread.sleep(10);
                    }
                    // Pending lock events are flushed once per frame.
                    LockEventManager.flushPending();

                    continue;
                } else {
                    break;
                }

            } catch (Throwable t) {
                // Any Throwable, an interrupt during sleep included, is logged and ends the
                // bounce.
                MscLogger.logException(t);
                t.printStackTrace();
                break;
            }

        }
    }
}
