/*
 * Back-processor that forwards a native cancel as a click on the message box's cancel button,
 * passing the stored listener zero for the id and both parameters.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

class CancelButtonCallback implements BackProcessor {
    final ComponentClickListener listener;
    final MessageBox component;

    CancelButtonCallback(MessageBox messageBox, ComponentClickListener componentClickListener) {
        this.listener = componentClickListener;
        this.component = messageBox;
    }

    @Override
    public Object processBack(Object obj) {
        this.listener.componentClick(this.component.cancelButton, 0, 0, 0);
        return null;
    }
}
