package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.listener.BackProcessor;

/**
 * Back-action callback for a LinkComponent. It logs the owner's href and tears down any pending
 * request task by setting its state to 3, disposing it and clearing the reference.
 */
class PrefetchCleanup implements BackProcessor {
    final LinkComponent owner;

    PrefetchCleanup(LinkComponent linkcomponent) {
        owner = linkcomponent;
    }

    @Override
	public Object processBack(Object obj) {
        MscLogger.log("prefetch", "over url:" + owner.href);
        // The null check lets a repeated call do nothing beyond logging.
        if (owner.requestTask != null) {
            owner.requestTask.state = 3;
            owner.requestTask.dispose();
            owner.requestTask = null;
        }
        return null;
    }
}
