package com.calvolia.settings;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;

/**
 * The second button of the save prompt in finish(). It hides the dialog and saves the settings.
 */
class ApplyListener implements ComponentClickListener
{
	final DisplaySettingsPage owner;
	
	ApplyListener( DisplaySettingsPage owner )
	{
		this.owner = owner;
	}
	
	@Override
	public void componentClick(AbstractComponent source, int x, int y, int dir) {
		owner.waitDialog.hide();
		owner.apply();
	}
}
