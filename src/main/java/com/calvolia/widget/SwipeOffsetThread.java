/*
 * Moves a SwipeView's scrollOffsetX up by 3 per frame until it reaches targetOffset. On reaching
 * or passing the target it clamps and returns without sleeping: with target 7, a start of 0 goes
 * 3, 6, then 9 becomes 7.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

class SwipeOffsetThread extends Thread {
    final SwipeView view;

    SwipeOffsetThread(SwipeView _view) {
        super();

        this.view = _view;
    }

    @Override
    public void run() {


        while (view.scrollOffsetX < view.targetOffset) {

            try {
                view.setScrollOffsetX(view.scrollOffsetX
                        + 3);

                if (view.scrollOffsetX < view.targetOffset) {
                    Thread.sleep(1);
                    LockEventManager.flushPending();
                } else {
                    view.setScrollOffsetX(view.targetOffset);
                    return;
                }
            } catch (Throwable t) {
                MscLogger.logException(t);
                t.printStackTrace();
                return;
            }
        }
    }
}
