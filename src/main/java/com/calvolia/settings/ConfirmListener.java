/*
 * DisplaySettingsPage.open() sets this as the close command's listener, so tapping close runs
 * finish().
 */
package com.calvolia.settings;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;

class ConfirmListener implements  ComponentClickListener
{
	final DisplaySettingsPage owner;
	
	ConfirmListener( DisplaySettingsPage owner )
	{
		this.owner = owner;
	}
	
	@Override
	public void componentClick(AbstractComponent source, int x, int y, int dir) {
		// finish() puts the previous listener back, so this runs at most once per open().
		owner.finish();
	}
}
