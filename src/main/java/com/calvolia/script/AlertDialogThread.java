/*
 * Shows a script alert message in the prefetched message box on its own thread. It wires an OK
 * listener, and for native dialogs it also binds key listeners tied to the window's event lock,
 * then logs the alert.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

class AlertDialogThread extends Thread
{
    final WindowObject window;
    final String message;

    AlertDialogThread(WindowObject window, String message)
    {
        this.window = window;
        this.message = message;
    }

    public void run()
    {
        final MessageBox dialog =
            UiManager.getInstance().prefetchQueue;
        // With no prefetched box nothing is shown, but the alert is still logged.
        if (dialog != null)
        {
            dialog.setListener(new AlertOkListener(this,dialog));
            dialog.disposed = true;
            if(dialog.isNative()){
            	
    			GraphicsHelper.bindDialogKeyListeners(dialog, window.eventLock);
            }
            dialog.showBasic(MessageBox.title,message,(byte) 4);
        }
        MscLogger.log("modaldialog", "window.alert");
    }
}
