/*
 * Runnable that makes native call 5 on the page's handle and sets loadStarted only after that call
 * returns.
 */
package com.calvolia.widget;

import com.calvolia.script.ScriptBridge;

class DeferredStartTask implements Runnable {
	final BasePage page;

	DeferredStartTask(BasePage page) {
		this.page = page;
	}

	@Override
	public void run() {
		ScriptBridge.createNativeCall(page.handle, page.handle, 5, null);
		page.loadStarted = true;
	}
}
