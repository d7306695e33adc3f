/*
 * When run, hands the current GraphicsHelper.drawState, as an Integer, to the wrapped listener's
 * callback.
 */
package com.calvolia.adapter.ui;

class CallbackRunner implements Runnable {
    final DialogDoneListener callback;

    CallbackRunner(DialogDoneListener callback2) {
        callback = callback2;
    }

    public void run() {
        callback.callback.processBack(Integer.valueOf(GraphicsHelper.drawState));
    }
}
