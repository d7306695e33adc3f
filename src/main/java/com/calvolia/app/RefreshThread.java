/*
 * Re-initialises GPS on the owner every intervalSeconds seconds while owner.running stays true; an
 * interrupt is printed and the loop goes on.
 */
package com.calvolia.app;

class RefreshThread extends Thread {

	final MscApplication owner;
	final int intervalSeconds;

	RefreshThread(MscApplication owner, int interval) {
		this.owner = owner;
		this.intervalSeconds = interval;
	}

	@Override
	public void run() {
		while (owner.running) {
			owner.initGps();

			try {
				sleep(intervalSeconds * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
