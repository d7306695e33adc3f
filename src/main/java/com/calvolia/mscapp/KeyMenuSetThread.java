/*
 * Sets MscMain.fromSmsFlag once 500 ms have passed since construction, polling every 50 ms, but
 * only if MscMain.menuShowing stays true that long; otherwise it ends without setting the flag.
 */
package com.calvolia.mscapp;

class KeyMenuSetThread extends Thread {

	final MscMain activity;

	long startTime = System.currentTimeMillis();

	KeyMenuSetThread(MscMain ctx) {
		activity = ctx;
	}

	@Override
	public void run() {

		while (MscMain.menuShowing) {
			try {
				if (System.currentTimeMillis() - startTime < 500 || !MscMain.menuShowing) {
					sleep(50);
					continue;
				}
				MscMain.fromSmsFlag = true;
				break;
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}
}
