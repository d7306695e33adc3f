/*
 * Runs a frame's filterEvent(false, ...) on a separate thread, passing the frame itself when it is
 * a Page and null otherwise, then logs the elapsed milliseconds.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

final class PreloadThread extends Thread {
    final BasePage frame;

    PreloadThread(BasePage _frame) {
        super();

        this.frame = _frame;
    }

    @Override
    public void run() {
        long t1 = System.currentTimeMillis();
        if (frame instanceof Page) {
            frame.filterEvent(false, (Page) frame);
        } else {
            frame.filterEvent(false, null);
        }
        long t2 = System.currentTimeMillis();
        MscLogger.log("frame", "UI_layer_Frame switchFrame onPreLoad usetime:"
                + (t2 - t1));
    }
}
