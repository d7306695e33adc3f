package com.calvolia.adapter.versionlevel;

import com.calvolia.listener.BackProcessor;

/**
 * Posted by refreshApnListAsync: reloads the operator's APN list on the main thread.
 */
class ApnRefreshRunnable implements BackProcessor {
    final APNManager manager;

    ApnRefreshRunnable(APNManager manager) {
        this.manager = manager;
    }

    @Override
    public Object processBack(Object obj) {
        manager.loadApnsByNumeric();
        return null;
    }
}
