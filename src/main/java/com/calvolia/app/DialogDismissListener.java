/*
 * Click handler that hides the box and asks the owner to copy path asynchronously. It then calls
 * showPanel(null) on the box after the copy has been started.
 */
package com.calvolia.app;

import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.MessageBox;

class DialogDismissListener
    implements ComponentClickListener
{
	final AppManager owner;
	final MessageBox dialog;
	final String path;
	
    DialogDismissListener(AppManager fragment, MessageBox messageBox, String path)
    {
        owner = fragment;
        dialog = messageBox;
        this.path = path;
    }

    public void componentClick(AbstractComponent uiComponent, int i, int j, int k)
    {
        dialog.hide();
        owner.copyFileAsync(path);
        dialog.showPanel(null);
    }

    
}
