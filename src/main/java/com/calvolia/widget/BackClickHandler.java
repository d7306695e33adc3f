package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

/**
 * Back acts as a click on the dialog window's click target at 0,0.
 */
class BackClickHandler implements BackProcessor {
    final MessageBox messageBox;

    BackClickHandler(MessageBox box) {
        messageBox = box;
    }

    @Override
    public Object processBack(Object input) {
        // a press of the window's Cancel button: its listener (a script's confirm), else this box
        InputElement button = messageBox.dialogWindow.rightButton;
        (button.getClickListener() != null ? button.getClickListener() : messageBox).componentClick(button, 0, 0, 0);
        // Returning null picks no page, so the caller falls back to its own default.
        return null;
    }
}
