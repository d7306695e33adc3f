package com.calvolia.script;

import com.a.b.b.f;
import com.calvolia.widget.MessageType;

class ConfirmThread extends Thread
{
    final ScriptWindow window;
    final f args;
    final int index;
    final Thread caller;
    final String message;

    ConfirmThread(ScriptWindow window, f args, int index,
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
        // A new dialog is made for each confirm. The confirm and cancel listeners are registered
        // through separate calls.
        final MessageType dialog = new MessageType(1);
        dialog.setListener(new ConfirmClickListener(this,dialog));
        dialog.addListener(new CancelClickListener(this,dialog));
        dialog.showDialog(MessageType.title,message,(byte) 2);
    }
}
