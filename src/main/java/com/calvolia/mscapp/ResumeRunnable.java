/*
 * Runnable that calls onResume on the current UI frame's handle when it is a WindowObject, then
 * clears the activity's newIntentReceived flag.
 */
package com.calvolia.mscapp;

import com.calvolia.script.WindowObject;
import com.calvolia.widget.UiManager;

class ResumeRunnable implements Runnable {

	final MscMain activity;

	ResumeRunnable(MscMain ctx) {
		activity = ctx;
	}

	@Override
	public void run() {
			int notScript = UiManager.getCurrentFrame().handle instanceof WindowObject ? 0 : 1;
			if (notScript == 0) {
				((WindowObject) UiManager.getCurrentFrame().handle)
						.onResume();
			}
		activity.newIntentReceived = false;
	}
}
