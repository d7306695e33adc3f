/*
 * Click handler that ends the program: it hides the page queue, lets the core run its idle step,
 * and then calls the platform's quit.
 */
package com.calvolia.callback;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;

class ExitListener implements ComponentClickListener {
    final MscCore owner;

    ExitListener(MscCore mscCore) {
        this.owner = mscCore;
    }

    @Override
    public void componentClick(AbstractComponent component, int componentId, int param, int param2) {
        MscCore.uiManager.pageQueue.hide();
        this.owner.onIdle();
        PlatformInfo.quit();
    }
}
