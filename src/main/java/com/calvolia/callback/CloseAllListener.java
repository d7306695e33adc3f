/*
 * Click handler for a close-all button: it hides whichever popup is showing and then empties the
 * page queue held by the UI manager singleton, so no queued pages are shown afterwards.
 */
package com.calvolia.callback;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.UiManager;

class CloseAllListener implements ComponentClickListener
{
    final MscCore core;

    CloseAllListener(MscCore core)
    {
        this.core = core;
    }

    @Override
    public void componentClick(AbstractComponent component, int x, int y, int state)
    {
        PopupManager.hideCurrent();
        UiManager.getInstance().pageQueue.clear();
    }
}
