/*
 * Acts on a click in an exit or error dialog. It flushes the page queue, then either quits the
 * platform or marks the callback's verifier, and it logs when the dialog was the error dialog.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.MscApplication;
import com.calvolia.display.Strings;

class ExitDialogListener
        implements ComponentClickListener {
    final UiManager owner;
    final boolean quitApp;
    final boolean hasCallback;
    final MscApplication callback;
    final String messageKey;

    ExitDialogListener(UiManager ui, boolean quit, boolean hasCb, MscApplication re, String msg) {
        this.owner = ui;
        this.quitApp = quit;
        this.hasCallback = hasCb;
        this.callback = re;
        this.messageKey = msg;
    }

    public void componentClick(AbstractComponent c, int did, int x, int y)  {
        this.owner.pageQueue.flush();
        // When quitApp is false the platform quits at once. When it is true, the verifier's
        // signState becomes 2 only if hasCallback is false and a callback was given.
        if (!this.quitApp)
            PlatformInfo.quit();
        else if (!this.hasCallback && this.callback != null) {
            this.callback.verifier.signState = 2;
        }
        if (Strings.ERROR_DIALOG_KEY.equals(this.messageKey))
            MscLogger.logAtLevel("UIMagnager", "xyz showErrorMsg dialog", "E");
    }
}
