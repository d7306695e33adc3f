/*
 * Handles the first (discard) button of the save prompt that DisplaySettingsPage.finish() shows:
 * it hides the dialog and closes the page.
 */
package com.calvolia.settings;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.UiManager;

class CancelListener implements ComponentClickListener
{
	final DisplaySettingsPage owner;
	
	CancelListener( DisplaySettingsPage owner )
	{
		this.owner = owner;
	}

	@Override
	public void componentClick(AbstractComponent source, int x, int y, int dir) {
		owner.waitDialog.hide();
		// apply() is never called here, unlike ApplyListener, so the edits are not saved.
		UiManager.closeFrame(owner.page, false, false);
	}
}
