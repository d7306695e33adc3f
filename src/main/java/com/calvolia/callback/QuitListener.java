/*
 * Click handler for a quit button: it empties the page queue reached through MscCore's static
 * uiManager, then tells the platform layer to quit.
 */
package com.calvolia.callback;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;

class QuitListener implements ComponentClickListener
{
    final MscCore core;

    QuitListener(MscCore core)
    {
        this.core = core;
    }

    @Override
    public void componentClick(AbstractComponent component, int x, int y, int state)
    {
        MscCore.uiManager.pageQueue.clear();
        PlatformInfo.quit();
    }
}
