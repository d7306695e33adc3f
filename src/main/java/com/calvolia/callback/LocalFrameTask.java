/*
 * Runnable that builds a local frame window from the stored name and title and blocks until the
 * core notifies it. It then logs the elapsed time and loads the window under the stored tag.
 */
package com.calvolia.callback;

import com.calvolia.adapter.MscLogger;
import com.calvolia.widget.FrameWindow;
import com.calvolia.widget.UiManager;

class LocalFrameTask implements Runnable {
    final MscCore owner;
    final String name;
    final String title;
    final String frameTag;

    LocalFrameTask(MscCore mscCore, String name, String title, String frameTag) {
        this.owner = mscCore;
        this.name = name;
        this.title = title;
        this.frameTag = frameTag;
    }

    @Override
    public void run() {
        FrameWindow windowInfo = new FrameWindow(this.name, this.title, (byte) 18);
        this.owner.waitForNotify();
        // The elapsed time runs in milliseconds from the UI manager's timestamp to this point, so
        // it includes the wait.
        MscLogger.log("efficiency", "MSCore requestLocalFrame  efficiencyTime " + (System.currentTimeMillis() - UiManager.getInstance().timestamp));
        this.owner.loadFrame(null, windowInfo, this.frameTag, "pdr");
    }
}
