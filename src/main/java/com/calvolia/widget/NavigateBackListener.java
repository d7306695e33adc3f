/*
 * On any click, refreshes the owner's main queue and then sends command 4 with null arguments to
 * its command processor.
 */
package com.calvolia.widget;

class NavigateBackListener implements ComponentClickListener {
	final UiManager owner;

	NavigateBackListener(UiManager manager) {
		owner = manager;
	}

	@Override
	public void componentClick(AbstractComponent component, int eventId, int modifiers,
			int clickCount) {
		owner.mainQueue.refresh();
		owner.commandProcessor.processCmd(null, (byte) 4,
				null);
	}
}
