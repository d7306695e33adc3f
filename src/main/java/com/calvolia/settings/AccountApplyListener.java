package com.calvolia.settings;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;

/**
 * The second button of the account save prompt. It hides the dialog and saves the settings.
 */
class AccountApplyListener implements ComponentClickListener
{
	final AccountSettingsPage owner;
	
	AccountApplyListener( AccountSettingsPage owner )
	{
		this.owner = owner;
	}
	
	@Override
	public void componentClick(AbstractComponent source, int x, int y, int dir) {
		owner.waitDialog.hide();
		owner.apply();
	}
}
