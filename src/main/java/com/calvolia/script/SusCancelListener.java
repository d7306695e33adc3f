/*
 * On click, sends command 11 with the owner's netTask to the runtime, and only after that runs
 * owner.cleanup().
 */
package com.calvolia.script;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;

class SusCancelListener implements ComponentClickListener {
	final SUSManager owner;
	
	SusCancelListener(SUSManager owner) {
		this.owner = owner;
	}
	public void componentClick(AbstractComponent cmp, int composed, int x, int y) {
		ScriptBridge.runtime.processCmd(null, (byte) 11, owner.netTask);
		owner.cleanup();
	}
}
