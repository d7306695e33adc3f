package com.calvolia.widget;

import com.calvolia.adapter.ui.androidLayout.HorizontalScrollContainer;

/**
 * Snaps the view's layout source to its page when back is processed.
 */
class BackProcessorAlt implements com.calvolia.listener.BackProcessor {
    final SwipeView view;
    BackProcessorAlt(SwipeView owner) {
        view = owner;
    }
    /**
     * The layout source must be a HorizontalScrollContainer, or the cast throws. Always returns
     * null.
     */
    public Object processBack(Object data) {
        ((HorizontalScrollContainer) view.getLayoutSource()).snapToPage();
        return null;
    }
}
