/*
 * Polls every 50 ms while MscMain.fromSmsFlag stays true, measuring the 500 ms from construction
 * rather than from start(). If the flag goes false first, or the sleep is interrupted, the loop
 * just ends.
 */
package com.calvolia.mscapp;

// Clears the menu flag once 500 ms have passed.
class KeyMenuResetThread extends Thread {
	final MscMain activity;

	long startTime = System.currentTimeMillis();

	KeyMenuResetThread(MscMain ctx) {
		activity = ctx;
	}

	@Override
	public void run() {

		while (MscMain.fromSmsFlag) {
			try {
				if (System.currentTimeMillis() - startTime < 500) {
					sleep(50);
					continue;
				}
				MscMain.fromSmsFlag = false;
				System.out.println("onKeyUp inkeyMenulong " + MscMain.fromSmsFlag);
				break;
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}
}
