package com.calvolia.adapter.ui;

import android.content.DialogInterface;

import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;

/**
 * Responds to any button, whichever was pressed, by wrapping this listener, and with it the
 * callback, in a CallbackRunner handed to StringUtil.execute.
 */
final class DialogDoneListener implements DialogInterface.OnClickListener {
    final BackProcessor callback;

    DialogDoneListener(BackProcessor callback) {
    	this.callback = callback;
    }
    
    public void onClick(DialogInterface dialog, int whichButton) {
		StringUtil.execute(new CallbackRunner(this));
    }
}
