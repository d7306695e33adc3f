package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;

class BackCallback2 implements BackProcessor {
	final ScrollRestoreAnimationListener target;
	BackCallback2(ScrollRestoreAnimationListener listener){
		target = listener;
	}
	@Override
	public Object processBack(Object value) {
		// Back restores the listener's state and always returns null.
		target.restoreState();
		return null;
	}

}
