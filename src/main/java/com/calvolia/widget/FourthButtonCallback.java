/*
 * Back-processor that forwards a native event as a click on the message box's fourth button,
 * passing the stored listener zero for the id and both parameters.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

class FourthButtonCallback implements BackProcessor {
    final ComponentClickListener listener;
    final MessageBox component;

    FourthButtonCallback(MessageBox messageBox, ComponentClickListener componentClickListener) {
        this.listener = componentClickListener;
        this.component = messageBox;
    }

    @Override
    public Object processBack(Object obj) {
        this.listener.componentClick(this.component.button4, 0, 0, 0);
        return null;
    }
}
