/*
 * Click handler that only hides its message box; it leaves the listener attached and starts no
 * other action.
 */
package com.calvolia.app;

import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.MessageBox;

class DismissListener
    implements ComponentClickListener
{
	final AppManager owner;
	final MessageBox dialog;
	
    DismissListener(AppManager fragment, MessageBox messageBox)
    {
        owner = fragment;
        dialog = messageBox;
    }

    public void componentClick(AbstractComponent uiComponent, int i, int j, int k)
    {
        dialog.hide();
    }
}
