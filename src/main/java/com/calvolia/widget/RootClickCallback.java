package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

class RootClickCallback implements BackProcessor {
    final MessageBox component;

    RootClickCallback(MessageBox messageBox) {
        this.component = messageBox;
    }

    @Override
    public Object processBack(Object obj) {
        // the native OK is a press of the window's OK button: its listener (a script's alert), else this box
        InputElement button = this.component.dialogWindow.leftButton;
        (button.getClickListener() != null ? button.getClickListener() : this.component).componentClick(button, 0, 0, 0);
        return null;
    }
}
