/*
 * Scrolls the owner down by 3 pixels, with a 1 ms sleep per pass, while it reports a downward
 * scroll. The secondary bar is kept in step and pending lock events are flushed after each step.
 * An error is logged and ends the thread.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

class ScrollDownThread extends Thread {
	final SwipeView page;

    ScrollDownThread(SwipeView owner) {
        
        this.page = owner;
    }

    @Override
    public void run() {
        while(SwipeView.isScrollingDown(this.page)) {
            try {
                this.page.scrollOffsetY -= 3;
                // fillHeight minus visibleSize() is the lowest offset allowed. Reaching it clamps
                // the offset there and starts the head-out animation.
                if(this.page.scrollOffsetY <= this.page.fillHeight - this.page.visibleSize()) {
                    this.page.scrollOffsetY = this.page.fillHeight - this.page.visibleSize();
                    this.page.animateHeadOut();
                }

                this.page.syncSecondaryBar();
                Thread.sleep(1L);
                LockEventManager.flushPending();
            } catch (Throwable e) {
                MscLogger.logException(e);
                e.printStackTrace();
                return;
            }
        }

    }
}
