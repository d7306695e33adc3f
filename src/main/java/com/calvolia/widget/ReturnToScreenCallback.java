/*
 * On back, shows the stored page, clears Navigator.pending, asks for a repaint and resets
 * Navigator. The stored field is used, not the argument.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

final class ReturnToScreenCallback implements BackProcessor {
    // INSTANCE FIELDS

	final BasePage target;

	ReturnToScreenCallback(BasePage target) {
		this.target = target;
	}

	// PUBLIC INSTANCE METHODS
	public Object processBack(final Object target) {
		Navigator.showPage((Page) this.target);
		Navigator.pending = false;
		LockEventManager.markRepaint();
		Navigator.reset();
		return null;
	}

}
