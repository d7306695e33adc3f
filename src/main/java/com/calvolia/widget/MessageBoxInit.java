/*
 * Callback that stores the five dialog objects it receives on the owning MessageBox and, if the
 * dialog window is still pending, shows it. The time elapsed since MessageBox.startTime is logged
 * unless the early return below is taken.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.listener.BackProcessor;

class MessageBoxInit implements BackProcessor{	
	 final MessageBox owner;
	MessageBoxInit(MessageBox messagebox){
		owner = messagebox;
	}

	@Override
	public Object processBack(Object result) { 
		// result must be an Object[] of at least five entries, read in order as the alert,
		// confirm, choice, prompt and native-state dialogs.
		owner.alertDialog = ((Object[])result)[0];
		owner.confirmDialog = ((Object[])result)[1];
		owner.choiceDialog = ((Object[])result)[2];
		owner.promptDialog = ((Object[])result)[3];
		owner.nativeStateDialog = ((Object[])result)[4];
		if (owner.dialogWindow.pending) {	
			// A pending window whose content starts with a ListItemPanel is not shown here;
			// pending stays true and nothing is logged.
			if (owner.dialogWindow.content.firstChild != null && owner.dialogWindow.content.firstChild instanceof ListItemPanel) {
				return null;
			}
			owner.showOn(owner.dialogWindow, null);
			owner.dialogWindow.pending = false;
			if (owner.dismissed) {
				GraphicsHelper.postMessageText(owner.promptDialog, owner.cachedText);
				owner.dismissed = false;
			}		
		}			
		MscLogger.log("Messagebox", "init messagebox useTime:" + (System.currentTimeMillis() - MessageBox.startTime));
		MscLogger.log("Messagebox", "messagebox init end hashcode" + owner.hashCode());
		return null;
	}			
}
