/*
 * Adapts a ScrollRestoreAnimationListener to BackProcessor. processBack ignores its argument,
 * calls restoreState and always returns null.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;

class RestoreStateCallback implements BackProcessor {
	final ScrollRestoreAnimationListener target;
	RestoreStateCallback(ScrollRestoreAnimationListener listener){
		target = listener;
	}
	@Override
	public Object processBack(Object value) {
		target.restoreState();
		return null;
	}

}
