/*
 * Handles the first (discard) button of the save prompt that AccountSettingsPage.close() shows: it
 * hides the dialog and closes the page.
 */
package com.calvolia.settings;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.UiManager;

class AccountCancelListener implements ComponentClickListener
{
	final AccountSettingsPage owner;
	
	AccountCancelListener( AccountSettingsPage owner )
	{
		this.owner = owner;
	}

	@Override
	public void componentClick(AbstractComponent source, int x, int y, int dir) {
		owner.waitDialog.hide();
		// apply() is never called here, unlike AccountApplyListener, so the edits are not saved.
		UiManager.closeFrame(owner.page, false, false);
	}
}
