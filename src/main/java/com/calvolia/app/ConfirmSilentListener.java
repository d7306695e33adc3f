/*
 * Same click sequence as ConfirmListener but always passes true as the last argument of
 * callOpenInstalledApp. It hides the box, shows install progress, opens the app with alias before
 * name, and clears the box's listener.
 */
package com.calvolia.app;

import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.MessageBox;

class ConfirmSilentListener
    implements ComponentClickListener
{
	final AppManager owner;
	final MessageBox dialog;
	final String name;
	final String alias;
	final String group;
	final boolean recursive;

    ConfirmSilentListener(AppManager fragment, MessageBox messageBox, String name, String alias, String group, boolean flag)
    {
        owner = fragment;
        dialog = messageBox;
        this.name = name;
        this.alias = alias;
        this.group = group;
        recursive = flag;
    }

    public void componentClick(AbstractComponent uiComponent, int i, int j, int k)
    {
        dialog.hide();
        AppManager.callShowInstallProgress(owner, name, alias, group, false);
        AppManager.callOpenInstalledApp(owner, alias, name, recursive, group, true);
        dialog.setListener((ComponentClickListener) null);
    }
}
