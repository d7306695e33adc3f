/*
 * Handles the OK button of a ConfirmThread dialog. It hides the dialog, stores true at owner.index
 * in owner.args, detaches both listeners, then unlocks owner.window for owner.caller so the
 * waiting thread continues with that answer.
 */
package com.calvolia.script;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.MessageBox;

class ConfirmClickListener implements ComponentClickListener
  {
    final ConfirmThread owner;
	final MessageBox dialog;
		
	ConfirmClickListener(ConfirmThread thread,MessageBox window)
	{
      this.owner=thread;
      this.dialog=window;
	}
		    
	public void componentClick(AbstractComponent component, int x, int y, int buttonFlag)
	{
	  //close current dialog
	  dialog.hide();
	  //push return value
	  owner.args.a(owner.index,true);
	  //clear listener
	  dialog.setListener((ComponentClickListener) null);
	  dialog.addListener(null);
	  //wake caller thread of ConfirmThread
	  owner.window.unLock("confrim ok", owner.caller); 
	}//componentClick
  }
