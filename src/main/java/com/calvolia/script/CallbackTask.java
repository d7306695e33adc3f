/*
 * Runs a stored script callback as a Runnable; only a c_2 callback is invoked, and any other
 * object makes run do nothing.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.f;

class CallbackTask implements Runnable {
	final ProcessBackCallback owner;
	final Object callback;
	CallbackTask(ProcessBackCallback owner,Object callback) {
		this.owner = owner;
		this.callback = callback;
	}
	public void run() {
		if (callback instanceof c_2) {
			c_2 cb = (c_2) callback;
			if (cb != null) {
				f cbStack = new f();
				Object sender = ScriptBridge.runtime.processSrc(
						(byte) 42, null,
						null, owner, null);
				// The sender comes from processSrc with code 42 and the owner, and it is passed at
				// indexes 0 and 1 with the callback at 2. FileManagerObject.processBack builds the
				// same layout before its callback call.
				cbStack.a(0,sender);
				cbStack.a(1,sender);
				cbStack.a(2,cb);
				cb.a(cbStack, 1, 2);
			}
		}
	}
}
