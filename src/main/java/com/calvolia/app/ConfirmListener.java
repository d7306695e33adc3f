/*
 * Click handler that hides the box and shows install progress for name, alias and group. It then
 * opens the installed app with the recursive and silent flags given at construction. Note that
 * callOpenInstalledApp takes alias before name. Clearing the box's listener last detaches this
 * handler from the box.
 */
package com.calvolia.app;

import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.MessageBox;

class ConfirmListener
    implements ComponentClickListener
{
	final AppManager owner;
	final MessageBox dialog;
	final String name;
	final String alias;
	final String group;
	final boolean recursive;
	final boolean silent;

    ConfirmListener(AppManager fragment, MessageBox messageBox, String name, String alias, String group, boolean flag, boolean flag1)
    {
        owner = fragment;
        dialog = messageBox;
        this.name = name;
        this.alias = alias;
        this.group = group;
        recursive = flag;
        silent = flag1;
    }

    public void componentClick(AbstractComponent uiComponent, int i, int j, int k)
    {
        dialog.hide();
        AppManager.callShowInstallProgress(owner, name, alias, group, false);
        AppManager.callOpenInstalledApp(owner, alias, name, recursive, group, silent);
        dialog.setListener((ComponentClickListener) null);
    }
}
