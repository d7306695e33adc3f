/*
 * Scrolls the owner up by 3 pixels, with a 1 ms sleep per pass, while it reports an upward scroll.
 * The secondary bar is synced and pending lock events are flushed after each step. An error is
 * logged and ends the thread.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

class ScrollUpThread extends Thread {
	final SwipeView page;

    ScrollUpThread(SwipeView owner) {
        
        this.page = owner;
    }

    @Override
    public void run() {
        while(SwipeView.isScrollingUp(this.page)) {
            try {
                this.page.scrollOffsetY += 3;
                // Offset 0 is the top limit. Reaching it clamps the offset and starts the head-out
                // animation, and looping goes on until isScrollingUp turns false.
                if(this.page.scrollOffsetY >= 0) {
                    this.page.scrollOffsetY = 0;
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
