/*
 * Mirrors the downward fling, moving scrollOffsetX up to targetOffset. It snaps to targetOffset -
 * flingThreshold on first entry into the threshold and resets the step to touchSlop. The step then
 * shrinks by one per frame, down to 1, and the move ends at the target with runPendingAction.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

//向上滑动制动
class FlingUpThread extends Thread {
    final SwipeView view;

    FlingUpThread(SwipeView _view) {
        super();

        this.view = _view;
    }

    @Override
    public void run() {
        // Nothing runs, runPendingAction included, when the offset already starts at or above the
        // target or tailPull is 0.
        while (view.scrollOffsetX < view.targetOffset && view.tailPull > 0) {
            try {

                view.setScrollOffsetX(view.scrollOffsetX + view.tailPull);

                // Example with target 100, threshold 20, touchSlop 8, start 0 and step 30: 30, 60,
                // then 90 snaps to 80 with step 8, which becomes 7. Then 87, 93 and 98 follow, and
                // 102 is clamped to 100.
                if (view.scrollOffsetX >= view.targetOffset - view.flingThreshold
                        && !view.settling) {
                    view.setScrollOffsetX(view.targetOffset
                            - view.flingThreshold);

                    view.tailPull = view.touchSlop;
                    view.settling = true;
                }

                // Inside the threshold the step shrinks by one per frame, down to 1, so the loop
                // still reaches the target.
                if (view.scrollOffsetX >= view.targetOffset - view.flingThreshold
                        && view.tailPull > 1) {
                    view.tailPull--;
                }

                if (view.scrollOffsetX < view.targetOffset) {

                    if (view.tailPull >= 15) {
                        Thread.sleep(1);
                    } else if (view.tailPull >= 12) {
                        Thread.sleep(2);
                    } else if (view.tailPull >= 9) {
                        Thread.sleep(2);
                    } else if (view.tailPull >= 7) {
                        Thread.sleep(2);
                    } else if (view.tailPull == 6) {
                        Thread.sleep(3);
                    } else if (view.tailPull == 5) {
                        Thread.sleep(3);
                    } else if (view.tailPull == 4) {
                        Thread.sleep(3);
                    } else if (view.tailPull == 3) {
                        Thread.sleep(3);
                    } else if (view.tailPull == 2) {
                        Thread.sleep(4);
                    } else if (view.tailPull == 1) {
                        Thread.sleep(4);
                    } else if (view.tailPull == 0) {
                        Thread.sleep(4);
                    } else {
                        Thread.sleep(1);
                    }
                    // Pending lock events are flushed each frame.
                    LockEventManager.flushPending();
                    continue;
                } else {
                    // Clamps any overshoot to the exact target, then runs the pending action once.
                    view.setScrollOffsetX(view.targetOffset);
                    view.runPendingAction();
                    break;
                }

            } catch (Throwable t) {
                // On a failure the offset is left where it is and no action runs.
                MscLogger.logException(t);
                t.printStackTrace();
                return;
            }





        }
    }
}
