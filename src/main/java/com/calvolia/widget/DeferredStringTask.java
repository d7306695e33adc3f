/*
 * Runnable that, when run, passes its stored message as the argument of native call 31 on the
 * page's handle.
 */
package com.calvolia.widget;

import com.calvolia.script.ScriptBridge;

class DeferredStringTask implements Runnable {
	final BasePage page;
	final String message;

	DeferredStringTask(BasePage page, String message) {
		this.page = page;
		this.message = message;
	}

	@Override
	public void run() {
		ScriptBridge.createNativeCall(page.handle, page.handle, 31, message);
	}
}
