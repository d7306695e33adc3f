/*
 * Click handler for an alert's OK control: it hides the message box, removes itself as the
 * listener, resets the box's disposed flag, then unlocks the owner's window with the tag "alert
 * ok".
 */
package com.calvolia.script;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.MessageBox;

class AlertOkListener implements ComponentClickListener{
	final AlertDialogThread owner;
	final MessageBox dialog;
	AlertOkListener(AlertDialogThread owner,MessageBox dialog){
		this.owner = owner;
		this.dialog = dialog;
	}
	public void componentClick(AbstractComponent comp, int x, int button, int sx) {
		dialog.hide();
		dialog.setListener((ComponentClickListener) null);
		dialog.disposed = false;
		owner.window.unLock("alert ok");
	}
}
