package com.calvolia.app;

import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.BaseComponent2;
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

    /**
     * A click only hides the dialog; nothing else happens.
     */
    public void componentClick(BaseComponent2 uiComponent, int i, int j, int k)
    {
        dialog.hide();
    }
}
