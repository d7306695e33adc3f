/*
 * Processes the owner app's altPage href on its own thread, doing nothing when no AppManager or
 * command processor exists.
 */
package com.calvolia.app;

class HrefThread extends Thread {
    final MscApplication owner;

    HrefThread(MscApplication app) {
        owner = app;
    }

    @Override
    public void run() {
        AppManager am = AppManager.instance;
        if (am != null && am.srcProcessor != null) {
            am.srcProcessor.processHref(owner.altPage);
        }
    }
}
