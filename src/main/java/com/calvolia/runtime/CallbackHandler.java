/*
 * Runs on the given looper's thread. For messages with what 1000, obj is a two-element Object
 * array, and the second element is handed to the first through processBack when the first is a
 * BackProcessor. Other codes and targets are dropped without effect.
 */
package com.calvolia.runtime;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.calvolia.listener.BackProcessor;

class CallbackHandler extends Handler {

    CallbackHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1000:
            Object[] objs = (Object[]) msg.obj;

            // objs[0] is the callback target, objs[1] its argument.
            if (objs[0] instanceof BackProcessor) {
                ((BackProcessor) objs[0]).processBack(objs[1]);
            }
            break;
        }
    }
}
