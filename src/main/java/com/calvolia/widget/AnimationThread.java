/*
 * While the DragController reports running, moves its offset by imageSize per tick according to
 * mode and posts a synchronous owner event after each pass.
 */
package com.calvolia.widget;

class AnimationThread extends Thread {
	final DragController target;

	AnimationThread(DragController c) {
		this.target = c;
	}

	@Override
	public void run() {
		while (this.target.isRunning()) {
			// Modes 1 and 3 step toward minOffset every 40 ms; once there, each tick calls
			// animateToMin, and only the downward case also sets owner state 3.
			if ((this.target.mode == 3) || (this.target.mode == 1)) {
				if (this.target.maxOffset < this.target.minOffset) {
					if (this.target.offset < this.target.minOffset)
						this.target.offset += this.target.imageSize;
					else {
						this.target.animateToMin();
					}
				} else if (this.target.offset > this.target.minOffset)
					this.target.offset -= this.target.imageSize;
				else {
					this.target.animateToMin();
					this.target.owner.setState(3);
				}
				try {
					sleep(40L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (this.target.mode == 2) {
				// Mode 2 climbs every 100 ms and jumps to maxOffset once minOffset is reached.
				if (this.target.offset < this.target.minOffset)
					this.target.offset += this.target.imageSize;
				else {
					this.target.offset = this.target.maxOffset;
				}
				try {
					sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			LockEventManager.postEventSync(this.target.owner);
		}
	}
}
