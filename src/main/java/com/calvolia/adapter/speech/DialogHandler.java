/*
 * Runs recognizer dialog work on the given looper: message 0 starts a fresh result buffer and
 * shows a new dialog that reports to the owner and to a DismissListener; message 1 dismisses it.
 */
package com.calvolia.adapter.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.MscLogger;
import com.iflytek.ui.RecognizerDialog;

class DialogHandler extends Handler {
	final SpeechRecognizerListener owner;
	
	DialogHandler(SpeechRecognizerListener owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		
		if (msg.what == 0) {
			owner.resultBuffer = new StringBuffer();

			owner.dialog= new RecognizerDialog(owner.context, "appid=YOUR_APP_ID");			
			owner.dialog.setEngine("sms", null, null);
			owner.dialog.setOnDismissListener(new DismissListener(this));
			owner.dialog.setListener(owner);
			owner.dialog.show();			
		} else if (msg.what == 1) {
			// Clearing cancelled makes DismissListener skip its empty-result callback for this
			// dismissal.
			owner.cancelled = false;
			owner.dismissDialog();
			MscLogger.logDebug("STT MyHandler clearResult!");
		}
	}
	
}
