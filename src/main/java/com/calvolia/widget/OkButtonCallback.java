/*
 * Back-processor that forwards a native OK as a click on the message box's OK button, passing the
 * stored listener zero for the id and both parameters.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

class OkButtonCallback implements BackProcessor {
    final ComponentClickListener listener;
    final MessageBox component;

    OkButtonCallback(MessageBox messageBox, ComponentClickListener componentClickListener) {
        this.listener = componentClickListener;
        this.component = messageBox;
    }

    @Override
    public Object processBack(Object obj) {
        this.listener.componentClick(this.component.okButton, 0, 0, 0);
        return null;
    }
}
