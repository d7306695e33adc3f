/*
 * The worker loop behind SlideAnimator; it runs until the owner's running flag is cleared. States
 * 1 and 3 step currentPos toward closedPos every 40 ms and pause on reaching it. The backward
 * state 1 also reports notifySlideEnd(1) to the panel. State 2 steps every 100 ms and wraps back
 * to openPos. Each pass posts the panel synchronously.
 */
package com.calvolia.widget;

class SlideThread extends Thread {
	final SlideAnimator owner;

	SlideThread(SlideAnimator animator) {
		owner = animator;
	}

	@Override
	public void run() {
	

		while (owner.isRunning()) {
			if (owner.state == 3 || owner.state == 1) {

				if (owner.openPos < owner.closedPos) {
					if (owner.currentPos < owner.closedPos) {
						owner.currentPos += owner.step;
					} else {
						owner.pause();
					}
				} else if (owner.currentPos > owner.closedPos) {
					owner.currentPos -= owner.step;
				} else {
					owner.pause();
					owner.panel.notifySlideEnd(1);
				
				}

				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else if (owner.state == 2) {
				if (owner.currentPos < owner.closedPos) {
					owner.currentPos += owner.step;
				} else {
					owner.currentPos = owner.openPos;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (owner.panel != null) {
				LockEventManager.postEventSync(owner.panel);
			}

		}
	}
}
