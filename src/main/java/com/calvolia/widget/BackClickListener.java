/*
 * On click, flushes the UI manager's page queue, waits for the owning group's release, then
 * selects its first entry, index 0.
 */
package com.calvolia.widget;

class BackClickListener implements ComponentClickListener {

	final CheckBoxGroup owner;

	BackClickListener(CheckBoxGroup owner) {
		this.owner = owner;
	}

	@Override
	public void componentClick(AbstractComponent target, int xPos, int yPos, int buttonMask) {
        UiManager.getInstance().pageQueue.flush();
        owner.waitForRelease();
        owner.setSelectedIndex(0);
	}

}
