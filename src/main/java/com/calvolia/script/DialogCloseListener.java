/*
 * Closes a WaitingBoxObject's dialog on click and then runs its script callback, if one is set.
 */
package com.calvolia.script;

import com.a.b.b.f;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;

class DialogCloseListener implements ComponentClickListener {
	final WaitingBoxObject owner;
	DialogCloseListener(WaitingBoxObject owner) {
		this.owner = owner;
	}
	
	public void componentClick(AbstractComponent cmp, int composed, int x, int y) {
	  // owner.box must be non-null here, since it is hidden, disposed and cleared before the
	  // callback runs, so the callback already sees box as null.
	  owner.box.hide();
	  owner.box.dispose();
	  owner.box = null;
	  try{
		  if(owner.callback != null) {
			  // Slots 0 and 1 both get owner.parent and slot 2 the callback itself; any exception
			  // the callback throws is printed, not passed to the clicker.
			  f frame = new f();
			  frame.a(0, owner.parent);
			  frame.a(1, owner.parent);
			  frame.a(2, owner.callback);
			  owner.callback.a(frame, 1, 0);
		  }
	  }catch(Exception e) {
		  e.printStackTrace();
	  }
	}
}
