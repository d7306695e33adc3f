/*
 * Back-processor that scrolls a swipe view using an argument array: element 0 is a Page or a
 * SwipeView, and elements 1 and 2 are Integer scroll values.
 */
package com.calvolia.callback;

import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.Page;
import com.calvolia.widget.SwipeView;

class ClickCallback implements BackProcessor {
    final Object args;
    final MscCore owner;

    ClickCallback(MscCore mscCore, Object obj) {
        this.owner = mscCore;
        this.args = obj;
    }

    @Override
    public Object processBack(Object obj) {
        SwipeView swipeView;
        Object target = ((Object[]) this.args)[0];
        // A Page is scrolled through its body view. Any other target type leaves swipeView null,
        // so the call does nothing and returns null.
        if (target instanceof Page) {
            swipeView = ((Page) ((Object[]) this.args)[0]).getBody();
        } else if (target instanceof SwipeView) {
            swipeView = (SwipeView) ((Object[]) this.args)[0];
        } else {
            swipeView = null;
        }
        if (swipeView != null) {
            swipeView.scrollBars(((Integer) ((Object[]) this.args)[1]).intValue(), ((Integer) ((Object[]) this.args)[2]).intValue());
        }
        return null;
    }
}
