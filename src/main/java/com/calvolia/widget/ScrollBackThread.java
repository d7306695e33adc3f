package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

/**
 * Lowers scrollY by 3 per step until it reaches targetOffset, then snaps to it so it never
 * overshoots.
 */
class ScrollBackThread extends Thread {
    final SwipeView view;

    ScrollBackThread(SwipeView _view) {
        super();

        this.view = _view;
    }

    @Override
    public void run() {
        while (view.scrollY > view.targetOffset) {
            try {

                view.setScrollY(view.scrollY - 3);

                if (view.scrollY <= view.targetOffset) {
                    view.setScrollY(view.targetOffset);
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
