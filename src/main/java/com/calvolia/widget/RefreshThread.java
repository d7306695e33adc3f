/*
 * Loops while the owner's tailVelocity is non-zero. Each pass drags the primary bar if the touch
 * was released and, when a bar exists, sleeps for a delay that grows as the velocity falls.
 * Pending lock events are flushed after every pass, and an interrupt ends the thread.
 */
package com.calvolia.widget;

class RefreshThread extends Thread {
	final SwipeView page;

    RefreshThread(SwipeView owner) {
        
        this.page = owner;
    }

    @Override
    public void run() {
        while(this.page.tailVelocity != 0) {
            try {
            	if(this.page.released)
            		this.page.dragPrimary();
                // Without a primary bar no sleep happens, so passes repeat with no delay until
                // tailVelocity becomes 0.
                if(this.page.primaryBar != null) {
                    // Uses the same delay table as the header fling: 15 ms at 15 or more, rising
                    // to 80 ms at 1, and 10 ms for negative velocities.
                    if(this.page.tailVelocity >= 15 ) {
                        Thread.sleep(15L);
                    } else if(this.page.tailVelocity >= 12) {
                        Thread.sleep(18L);
                    } else if(this.page.tailVelocity >= 9) {
                        Thread.sleep(19L);
                    } else if(this.page.tailVelocity >= 7) {
                        Thread.sleep(20L);
                    } else if(this.page.tailVelocity == 6) {
                        Thread.sleep(30L);
                    } else if(this.page.tailVelocity == 5) {
                        Thread.sleep(40L);
                    } else if(this.page.tailVelocity == 4) {
                        Thread.sleep(50L);
                    } else if(this.page.tailVelocity == 3) {
                        Thread.sleep(60L);
                    } else if(this.page.tailVelocity == 2) {
                        Thread.sleep(70L);
                    } else if(this.page.tailVelocity == 1) {
                        Thread.sleep(80L);
                    } else if(this.page.tailVelocity == 0) {
                        Thread.sleep(90L);
                        if(!SwipeView.isTailPinned(this.page))
                        	this.page.animateTailIn();
                    } else {
                        Thread.sleep(10L);
                    }
                }

                LockEventManager.flushPending();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

    }
}
