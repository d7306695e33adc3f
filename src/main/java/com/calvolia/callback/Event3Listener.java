/*
 * Click handler for a message box button that dismisses the dialog before sending its event, so
 * the box is gone even when the post is slow.
 */
package com.calvolia.callback;

import com.calvolia.app.AppManager;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.MessageBox;

class Event3Listener implements ComponentClickListener
{
    final MscCore core;
    final MessageBox dialog;
    final String extra;

    Event3Listener(MscCore core, MessageBox dialog, String extra)
    {
        this.core = core;
        this.dialog = dialog;
        this.extra = extra;
    }

    @Override
    public void componentClick(AbstractComponent component, int x, int y, int state)
    {
        this.dialog.dismiss();
        // With extra "a=b;" the posted text becomes "eventCode = 3;a=b;", and a null extra appends
        // the word null through Java string concatenation.
        String str = "eventCode = 3;" + this.extra;
        // The message goes through the script bridge with the data loader of the current app, so
        // AppManager.currentApp must be set when the button is clicked.
        ScriptBridge.postServerMessage(str, AppManager.currentApp.dataLoader);
    }
}
