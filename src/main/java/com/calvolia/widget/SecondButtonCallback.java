/*
 * Back-processor that forwards a native event as a click on the message box's second button,
 * passing the stored listener zero for the id and both parameters.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

class SecondButtonCallback implements BackProcessor {
    final MessageBox component;
    final ComponentClickListener listener;

    SecondButtonCallback(MessageBox messageBox, ComponentClickListener componentClickListener) {
        this.component = messageBox;
        this.listener = componentClickListener;
    }

    @Override
    public Object processBack(Object obj) {
        this.listener.componentClick(this.component.secondButton, 0, 0, 0);
        return null;
    }
}
