package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

class RootClickCallback implements BackProcessor {
    final MessageBox component;

    RootClickCallback(MessageBox messageBox) {
        this.component = messageBox;
    }

    @Override
    public Object processBack(Object obj) {
        this.component.componentClick(this.component.dialogWindow.leftButton, 0, 0, 0);
        return null;
    }
}
