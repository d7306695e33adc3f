/*
 * Deferred task that reports a touch end to the model in content coordinates rather than view
 * coordinates.
 */
package com.calvolia.adapter.ui.androidLayout;

class ScrollRunnable implements Runnable {
    final TreeScrollView owner;
    final int startX;
    final int startY;

    ScrollRunnable(TreeScrollView owner, int startX, int startY) {
        this.owner = owner;
        this.startX = startX;
        this.startY = startY;
    }

    public void run() {
        // Adds the scroll offsets, e.g. startY 40 with scrollY 300 reports y=340.
        this.owner.model.onTouchEnd( this.startX + this.owner.getScrollX(), this.startY + this.owner.verticalScroll.getScrollY());
    }
}
