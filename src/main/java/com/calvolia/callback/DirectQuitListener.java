/*
 * Click listener that quits the application through PlatformInfo on any click, ignoring the
 * clicked component, its id and both parameters.
 */
package com.calvolia.callback;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;

class DirectQuitListener implements ComponentClickListener {
    final MscCore owner;

    DirectQuitListener(MscCore mscCore) {
        this.owner = mscCore;
    }

    @Override
    public void componentClick(AbstractComponent component, int componentId, int param, int param2) {
        // Runs on every click, with no check of the arguments first.
        PlatformInfo.quit();
    }
}
