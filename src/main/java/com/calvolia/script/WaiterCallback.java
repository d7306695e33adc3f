/*
 * Single-use callback: processBack wakes the owner's waiter for a fixed login key and passes an
 * Integer result's value to frame.a at the stored slot. It always returns Boolean.FALSE.
 */
package com.calvolia.script;

import com.a.b.b.f;
import com.calvolia.listener.BackProcessor;

class WaiterCallback implements BackProcessor {

	final ApplicationObject owner;
	final f frame;
	final int slot;

	WaiterCallback(ApplicationObject owner, f frame, int slot) {
		this.owner = owner;
		this.frame = frame;
		this.slot = slot;
	}

	public Object processBack(Object obj) {
		owner.notifyWaiter("ID_SANGFORLOGIN");
		if (obj instanceof Integer)
			frame.a(slot, ((Integer) obj).intValue());
		return Boolean.FALSE;
	}
}
