/*
 * Callback that, each time processBack runs, reports a click on the owning MessageBox's
 * retryButton to the stored listener; the result argument is ignored and null is returned.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

/**
 * 回调时对按钮执行点击
 *
 */
class ComponentClickWithE implements BackProcessor {
	final MessageBox owner;
	final ComponentClickListener source;

	ComponentClickWithE(MessageBox send, ComponentClickListener component) {
		owner = send;
		source = component;
	}

	@Override
	public Object processBack(Object result) {
		source.componentClick(owner.retryButton, 0, 0, 0);
		return null;

	}
}
