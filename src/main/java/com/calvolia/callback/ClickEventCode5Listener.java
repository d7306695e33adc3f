/*
 * Message-box click handler that hides the box and posts the stored payload to the server,
 * prefixed with the statement eventCode = 5, through the current app's data loader.
 */
package com.calvolia.callback;

import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.MessageBox;

class ClickEventCode5Listener implements ComponentClickListener {
    final MscCore owner;
    final MessageBox component;
    final String payload;

    ClickEventCode5Listener(MscCore mscCore, MessageBox messageBox, String str) {
        this.owner = mscCore;
        this.component = messageBox;
        this.payload = str;
    }

    @Override
    public void componentClick(AbstractComponent component, int componentId, int param, int param2) {
        this.component.hide();
        // The payload follows the semicolon unchanged, so the message is the eventCode assignment
        // followed by whatever text it holds.
        String strValue = "eventCode = 5;" + this.payload;
        ScriptBridge.postServerMessage(strValue, MscCore.appListManager.currentApp.dataLoader);
    }
}
