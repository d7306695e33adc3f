/*
 * TimerTask that passes each run, on the Timer's thread, to its ScrollHelper's onTimer.
 */
package io.dcloud.adapter.view;

import java.util.TimerTask;

class DelayedTask extends TimerTask {
	final ScrollHelper target;

	DelayedTask(ScrollHelper helper) {
		super();
		target = helper;
	}

	@Override
	public void run() {
		target.onTimer();
	}
}
