/*
 * Back processor that refreshes the owner's location only when the result is the string "0"; it
 * always returns null.
 */
package com.calvolia.app;

import com.calvolia.listener.BackProcessor;

class ZeroResultListener implements BackProcessor {

	final MscApplication owner;

	ZeroResultListener(MscApplication owner) {
		this.owner = owner;
	}

	@Override
	public Object processBack(Object object) {
		if ("0".equals(object)) {
			owner.updateLocation();
		}
		return null;
	}
}
