/*
 * While the slider is active, advances its phase every 125 ms, pausing another 1.5 s on phase 1 at
 * a 2000 interval and resetting at phase 4 with state 2; any exception ends the loop.
 */
package com.calvolia.widget;

/**
 * Animation thread for the slider. 动画线程类
 */
class SliderAnimationThread extends Thread {
	final Slider owner;

	SliderAnimationThread(Slider slider) {
		this.owner = slider;
	}

	public void run() {
		try {
			while (owner.isActive()) {
				++owner.phase;
				if (owner.phase == 1 && owner.interval == 2000) {
					sleep(1500L);
				}
				if (owner.phase == 4) {
					owner.resetPhase();
					owner.setState(2);
				}
				LockEventManager.flushPending();
				sleep(125);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
