/*
 * Thread that runs the activity's initNetAndDb off the thread that starts it.
 */
package com.calvolia.mscapp;

class InitThread extends Thread {

	final MscMain activity;

	InitThread(MscMain ctx) {
		activity = ctx;
	}

	@Override
	public void run() {
		activity.initNetAndDb();
	}
}
