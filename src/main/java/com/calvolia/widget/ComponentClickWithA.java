/*
 * Callback that, each time processBack runs, reports a click on the owning MessageBox's
 * firstButton to the stored listener, passing zeros and returning null.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

/**
 * 回调时对按钮执行点击
 *
 */
class ComponentClickWithA implements BackProcessor {
	final MessageBox owner;
	final ComponentClickListener source;
	ComponentClickWithA(MessageBox send, ComponentClickListener component) {
		owner = send;
		source = component;
	}

	@Override
	public Object processBack(Object result) {
		source.componentClick(owner.firstButton, 0, 0, 0);
		return null;
	}
}
