/*
 * Completion callback for one component's prefetch of a URL. It logs the URL, then, if a prefetch
 * task is still set, gives it state 3, disposes it and clears the reference. Returns null.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.listener.BackProcessor;

class PrefetchCallback implements BackProcessor {
    final AbstractComponent item;
    final String url;

    PrefetchCallback(AbstractComponent component, String url) {
        this.item = component;
        this.url = url;
    }

    @Override
    public Object processBack(Object arg) {
        MscLogger.log("prefetch", "over url:" + this.url);
        if(this.item.prefetchTask != null) {
            this.item.prefetchTask.state = 3;
            this.item.prefetchTask.dispose();
            this.item.prefetchTask = null;
        }

        return null;
    }
}
