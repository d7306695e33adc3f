/*
 * Any component click closes UiManager's current element and clears its transitions, ignoring the
 * stored page, position and threshold.
 */
package com.calvolia.widget;

class ComponentClickHandler implements ComponentClickListener {
    final Page page;
    ComponentClickHandler(Page t) {
        page = t;
    }

    public void componentClick(AbstractComponent t, int x, int y, int threshold) {
        UiManager.closeCurrent();
        UiManager.clearTransitions();
    }
}
