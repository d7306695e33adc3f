/*
 * Shows a two-button confirm dialog on its own thread. Both the confirm and cancel listeners
 * receive this thread, which gives them the window, the argument frame, the result index and the
 * caller thread.
 */
package com.calvolia.script;

import com.a.b.b.f;
import com.calvolia.widget.MessageBox;

class ConfirmThread extends Thread
{
    final WindowObject window;
    final f args;
    final int index;
    final Thread caller;
    final String message;

    ConfirmThread(WindowObject window, f args, int index,
                  Thread caller, String message)
    {
        this.window = window;
        this.args = args;
        this.index = index;
        this.caller = caller;
        this.message = message;
    }

    public void run()
    {
        final MessageBox dialog = new MessageBox(1);
        dialog.setListener(new ConfirmClickListener(this,dialog));
        dialog.addListener(new CancelClickListener(this,dialog));
        dialog.showDialog(MessageBox.title,message,(byte) 2);
    }
}
