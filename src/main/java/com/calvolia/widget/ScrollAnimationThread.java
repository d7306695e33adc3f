/*
 * Slides every child of a ListItemCell left by CELL_PADDING each frame, walking from firstChild
 * through previous. It stops once editButton is fully past the left edge, or as soon as the cell
 * turns busy. Each frame sleeps swipeStep * 4 ms.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

class ScrollAnimationThread extends Thread {
    final ListItemCell layer;

    ScrollAnimationThread(ListItemCell _layer) {
        super();

        this.layer = _layer;
    }

    @Override
    public void run() {
        while (layer.editButton.getX() > -layer.editButton.getOuterWidth()) {
            try {

                if (!layer.busy) {
                    AbstractComponent point = layer.firstChild;
                    while (point != null) {
                        point.setX(point.getX()
                                - ListItemCell.CELL_PADDING);
                        point = point.previous;
                    }
                    Thread.sleep(layer.swipeStep * 4);
                    LockEventManager.flushPending();
                } else {
                    break;
                }

            } catch (Throwable t) {
                MscLogger.logException(t);
                t.printStackTrace();
                break;
            }
        }
    }
}
