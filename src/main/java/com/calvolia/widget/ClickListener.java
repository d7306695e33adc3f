/*
 * Turns a BackProcessor callback into a component click: processBack passes the stored component
 * and three zeros to the ComponentClickListener, then returns null.
 */
package com.calvolia.widget;

class ClickListener implements com.calvolia.listener.BackProcessor {
	final AbstractComponent component;

	final InputElement element;

	final ComponentClickListener listener;

	ClickListener(InputElement inputElement, ComponentClickListener clickListener,
			AbstractComponent baseComponent) {
		element = inputElement;
		listener = clickListener;
		component = baseComponent;
	}

	@Override
	public Object processBack(Object object) {
		listener.componentClick(component, 0, 0, 0);
		return null;
	}
}
