/*
 * Moves a SwipeView's scrollOffsetX down by 3 per frame until it reaches targetOffset. Overshoot
 * is clamped, so with target 0 a start of 10 goes 7, 4, 1, then -2 becomes 0.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

class ScrollBackThread extends Thread {
    final SwipeView view;

    ScrollBackThread(SwipeView _view) {
        super();

        this.view = _view;
    }

    @Override
    public void run() {
        while (view.scrollOffsetX > view.targetOffset) {
            try {

                view.setScrollOffsetX(view.scrollOffsetX - 3);

                if (view.scrollOffsetX <= view.targetOffset) {
                    view.setScrollOffsetX(view.targetOffset);
                }
                Thread.sleep(1);
                LockEventManager.flushPending();
            } catch (Throwable t) {
                MscLogger.logException(t);
                t.printStackTrace();
                return;
            }
        }
    }
}
