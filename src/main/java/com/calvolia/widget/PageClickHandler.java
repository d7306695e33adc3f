package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

class PageClickHandler implements BackProcessor {
	final ActionClickHandler handler;

	PageClickHandler(ActionClickHandler owner) {
		handler = owner;
	}
	/**
	 * An Integer parameter selects the item whose depth equals it, applying items[d] and then the
	 * item's own value, and deselects the rest. Any other parameter changes no selection.
	 * componentClick and the repaint always run. Every body child is cast to MenuEntry.
	 */
	public Object processBack(Object parameter) {
		for (AbstractComponent n = handler.listView.body.firstChild;
			n != null; n = n.previous) {
			if (parameter instanceof Integer) {
				Integer d = (Integer) parameter;
				if (((MenuEntry)n).depth == d.intValue()) {
					handler.setValue(handler.items[d.intValue()]);
					handler.setValue(((MenuEntry) n).getValue()); 
					((MenuEntry) n).setSelected(true);
					handler.pendingItem = (MenuEntry) n;
					handler.markSelected(handler.pendingItem);
				} else {
					((MenuEntry) n).setSelected(false);
				}
			}
		}
		handler.componentClick(handler.popup.okButton, 0, 0,0);
		LockEventManager.markRepaint();
		return null;
	}
}
