package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

/**
 * Raises scrollY by 3 per step until it reaches targetOffset, then snaps to the target so it never
 * overshoots.
 */
class ScrollUpThread3 extends Thread {
    final SwipeView view;

    ScrollUpThread3(SwipeView _view) {
        super();

        this.view = _view;
    }

    @Override
    public void run() {


        while (view.scrollY < view.targetOffset) {

            try {
                view.setScrollY(view.scrollY
                        + 3);

                if (view.scrollY < view.targetOffset) {
                    Thread.sleep(1);
                    LockEventManager.flushPending();
                } else {
                    view.setScrollY(view.targetOffset);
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
