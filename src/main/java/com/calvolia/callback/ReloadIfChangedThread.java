/*
 * Thread that loads the given URL through the core, but only when a current frame exists and its
 * location is unset, empty, or different from that URL.
 */
package com.calvolia.callback;

import com.calvolia.widget.BasePage;
import com.calvolia.widget.FrameManager;

class ReloadIfChangedThread extends Thread {
    final Object url;
    final MscCore owner;

    ReloadIfChangedThread(MscCore mscCore, Object obj) {
        this.owner = mscCore;
        this.url = obj;
    }

    @Override
    public void run() {
        String str = (String) this.url;
        BasePage frame = FrameManager.getCurrentFrame();
        if (frame != null && (frame.location == null || "".equals(frame.location) || !frame.location.equals(str))) {
            // A null URL is never loaded, even when the frame's location differs from it.
            if (str != null) {
                this.owner.loadResource(str, null);
            }
        }
    }
}
