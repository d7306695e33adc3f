/*
 * Callback that makes the tree scroll view rebuild its content, ignoring its argument and
 * returning null.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;

class RefreshAction implements BackProcessor {
    final TreeScrollView owner;

    RefreshAction(TreeScrollView owner) {
        this.owner = owner;
    }

    public Object processBack(Object value) {
        this.owner.updateContent();
        return null;
    }
}
