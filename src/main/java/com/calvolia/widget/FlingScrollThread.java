/*
 * Advances the owning view's vertical scroll offset step by step while the view reports an upward
 * scroll, easing the motion to a stop. Each pass either snaps the header into place and ends, or
 * adds headPull to scrollOffsetY, shrinks the step once the fling threshold is passed, syncs the
 * secondary bar and sleeps for a delay picked from the remaining step. The view's fields are read
 * and written from this thread with no locking, and LockEventManager.flushPending runs after each
 * pass and before the snap return.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

class FlingScrollThread extends Thread {
	final SwipeView page;

    FlingScrollThread(SwipeView owner) {
        
        this.page = owner;
    }

    @Override
    public void run() {
        while(SwipeView.isScrollingUp(this.page)) {
            try {
                if(this.page.headVisible) {
                    // Snaps when this step would cross the header's top edge. For example, with
                    // header height 100, offset -105 and pull 10, the check -105 <= -100 holds and
                    // -95 > -100 holds, so the offset is clamped to -100 instead of overshooting.
                    // A layoutPages result of 4 skips the snap.
                    if(this.page.scrollOffsetY <= -this.page.headerContent.getOuterHeight() && this.page.scrollOffsetY + this.page.headPull > -this.page.headerContent.getOuterHeight() && this.page.headerContent.layoutPages() != 4) {
                        this.page.runLeftAction();
                        this.page.scrollOffsetY = -this.page.headerContent.getOuterHeight();
                        this.page.animateHeadOut();
                        SwipeView.onHeaderPulled(this.page);
                        LockEventManager.flushPending();
                        return;
                    }

                    // A step of 2 or less is reported to the view as the pull slowing down.
                    if(this.page.headPull <= 2) {
                        SwipeView.onPullSlowing(this.page);
                    }
                }

                // A non-positive step ends the thread, so the loop never moves the offset
                // backwards.
                if(this.page.headPull <= 0) {
                    return;
                }

                this.page.scrollOffsetY += this.page.headPull;
                // The first crossing of the fling threshold clamps the offset to it and restarts
                // the step at touchSlop. headFlinging limits this reset to once per fling.
                if(this.page.scrollOffsetY >= -this.page.flingThreshold && !this.page.headFlinging) {
                    this.page.scrollOffsetY = -this.page.flingThreshold;
                    this.page.headPull = this.page.touchSlop;
                    this.page.headFlinging = true;
                }

                // Past the threshold the step loses 1 per pass, so the offset slows linearly until
                // the step reaches 0.
                if(this.page.scrollOffsetY >= -this.page.flingThreshold) {
                    --this.page.headPull;
                }

                this.page.syncSecondaryBar();
                // The delay grows as the step shrinks: 15 ms at 15 or more, 80 ms at 1, and 10 ms
                // for a negative step.
                if(this.page.headPull >= 15) {
                    Thread.sleep(15L);
                } else if(this.page.headPull >= 12) {
                    Thread.sleep(18L);
                } else if(this.page.headPull >= 9) {
                    Thread.sleep(19L);
                } else if(this.page.headPull >= 7) {
                    Thread.sleep(20L);
                } else if(this.page.headPull == 6) {
                    Thread.sleep(30L);
                } else if(this.page.headPull == 5) {
                    Thread.sleep(40L);
                } else if(this.page.headPull == 4) {
                    Thread.sleep(50L);
                } else if(this.page.headPull == 3) {
                    Thread.sleep(60L);
                } else if(this.page.headPull == 2) {
                    Thread.sleep(70L);
                } else if(this.page.headPull == 1) {
                    Thread.sleep(80L);
                } else if(this.page.headPull == 0) {
                    Thread.sleep(90L);
                    this.page.animateHeadOut();
                } else {
                    Thread.sleep(10L);
                }

                LockEventManager.flushPending();
            } catch (Throwable e) {
                MscLogger.logException(e);
                e.printStackTrace();
                return;
            }
        }

    }
}
