/*
 * Click handler that hides the page queue and passes the second stored string to the core as a URL
 * command, with flags true and false.
 */
package com.calvolia.callback;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;

class OpenItemListener implements ComponentClickListener {
    final String[] args;
    final MscCore owner;

    OpenItemListener(MscCore mscCore, String[] strArr) {
        this.owner = mscCore;
        this.args = strArr;
    }

    @Override
    public void componentClick(AbstractComponent component, int componentId, int param, int param2) {
        MscCore.uiManager.pageQueue.hide();
        // Only element 1 is read, so the array needs at least two entries.
        this.owner.handleUrlCommand(this.args[1], true, false);
    }
}
