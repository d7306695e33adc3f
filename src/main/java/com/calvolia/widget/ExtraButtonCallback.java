/*
 * Back-processor that forwards a native event as a click on the message box's extra button,
 * passing the stored listener zero for the id and both parameters.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

class ExtraButtonCallback implements BackProcessor {
    final ComponentClickListener listener;
    final MessageBox component;

    ExtraButtonCallback(MessageBox messageBox, ComponentClickListener componentClickListener) {
        this.listener = componentClickListener;
        this.component = messageBox;
    }

    @Override
    public Object processBack(Object obj) {
        this.listener.componentClick(this.component.extraButton, 0, 0, 0);
        return null;
    }
}
