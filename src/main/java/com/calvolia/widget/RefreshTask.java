package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;

/**
 * Deferred click handling. lastTouchTime is set before scrollTo, so re-entry within 600 ms is
 * skipped.
 */
class RefreshTask implements BackProcessor {
    final AbstractComponent item;

    RefreshTask(AbstractComponent component) {
        this.item = component;
    }

    @Override
    public Object processBack(Object arg) {
        // Runs only when the item has something to act on and not within 600 ms of the last run
        if((this.item.container != null || !StringUtil.isEmpty(this.item.clickScript) || !StringUtil.isEmpty(this.item.clickHref)) && System.currentTimeMillis() - this.item.lastTouchTime > 600L) {
            this.item.setEventConsumed(true);
            DrawableCache.getInstance().handle(this.item);
            this.item.lastTouchTime = System.currentTimeMillis();
            // The scroll point is the touch-down offset plus the item's position.
            this.item.scrollTo(this.item.downX + this.item.x, this.item.downY + this.item.y);
        }

        return null;
    }
}
