package com.calvolia.settings;

import com.calvolia.widget.BaseComponent2;
import com.calvolia.widget.ComponentClickListener;

/**
 * Installed on the close command by open(); it routes closing to finish().
 */
class ConfirmListener implements  ComponentClickListener
{
	final DisplaySettingsPage owner;
	
	ConfirmListener( DisplaySettingsPage owner )
	{
		this.owner = owner;
	}
	
	@Override
	public void componentClick(BaseComponent2 source, int x, int y, int dir) {
		owner.finish();
	}
}
