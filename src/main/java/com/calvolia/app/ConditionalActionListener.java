/*
 * Click handler for a message box that always hides the box. When built with confirmed true, it
 * then starts the app named by message through AppManager.startApp, with no arguments and true.
 */
package com.calvolia.app;

import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.MessageBox;

class ConditionalActionListener
    implements ComponentClickListener
{
	final AppManager owner;
	final MessageBox dialog;
	final boolean confirmed;
	final String message;
	
    ConditionalActionListener(AppManager fragment, MessageBox messageBox, boolean flag, String message)
    {
        owner = fragment;
        dialog = messageBox;
        confirmed = flag;
        this.message = message;
    }

    public void componentClick(AbstractComponent uiComponent, int i, int j, int k)
    {
        dialog.hide();
        if(confirmed)
            AppManager.startApp(message, (String[]) null, true);
    }

}
