/*
 * Logs the message with an "Error:" prefix, then cancels the main queue, clears the page queue and
 * posts the message to it; any exception from the queue steps is ignored.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

public class ErrorReporter {
    public static void show(String msg) {
        MscLogger.log("Error:", "Error:" + msg);
        try {
            UiManager.getInstance().mainQueue.cancel();
            UiManager.getInstance().pageQueue.clear();
            UiManager.getInstance().pageQueue.post(MessageBox.title, msg, (byte) 1);
        } catch (Exception e) {
        }
    }
}
