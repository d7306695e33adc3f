/*
 * Runs a fling on its own thread. Each pass advances the scroller one step, sleeps, then posts a
 * synchronous event for the scroller's owner. The loop continues while velocity is non-negative or
 * the scroller is unfinished, and an interrupt prints the trace and ends it.
 */
package com.calvolia.widget;

class FlingStepThread extends Thread {
	final FlingScroller scroller;

	FlingStepThread(FlingScroller scroller) {
		super();
		this.scroller = scroller;
	}

	@Override
	public void run() {
		while (this.scroller.flingVelocity >= 0 || !this.scroller.finished) {
			try {
				this.scroller.continueFling();
				// Higher velocity gives a shorter pause: velocity 20 sleeps 15 ms, 8 sleeps 20 ms,
				// 3 sleeps 60 ms, and a negative one 10 ms.
				if(this.scroller.flingVelocity >= 15)
					sleep(15L);
				else if(this.scroller.flingVelocity >= 12)
					sleep(18L);
				else if(this.scroller.flingVelocity >= 9)
					sleep(19L);
				else if(this.scroller.flingVelocity >= 7)
					sleep(20L);
				else if(this.scroller.flingVelocity == 6)
					sleep(30L);
				else if(this.scroller.flingVelocity == 5)
					sleep(40L);
				else if(this.scroller.flingVelocity == 4)
					sleep(50L);
				else if(this.scroller.flingVelocity == 3)
					sleep(60L);
				else if(this.scroller.flingVelocity == 2)
					sleep(70L);
				else if(this.scroller.flingVelocity == 1)
					sleep(80L);
				else if(this.scroller.flingVelocity == 0)
					sleep(90L);
				else
					sleep(10L);
				LockEventManager.postEventSync(this.scroller.owner);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}

	}
}
