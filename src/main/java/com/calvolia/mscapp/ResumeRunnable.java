package com.calvolia.mscapp;

import com.calvolia.script.ScriptContent;
import com.calvolia.widget.UiManager;

class ResumeRunnable implements Runnable {

	final MscMain activity;

	ResumeRunnable(MscMain ctx) {
		activity = ctx;
	}

	@Override
	public void run() {
			// 0 means the current frame holds script content. Only then does it get the resume
			// callback.
			int notScript = UiManager.getCurrentFrame().content instanceof ScriptContent ? 0 : 1;
			if (notScript == 0) {
				((ScriptContent) UiManager.getCurrentFrame().content)
						.callbackOnResume();
			}
		// This is cleared whether or not a script was called back.
		activity.newIntentReceived = false;
	}
}
