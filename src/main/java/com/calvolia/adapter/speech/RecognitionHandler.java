/*
 * Runs on the main looper for MsrRecognizer: message 0 starts recognition with the bundled 'param'
 * unless one is running, and message 1 releases the session.
 */
package com.calvolia.adapter.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RecognitionHandler extends Handler {
	final MsrRecognizer owner;
	
	RecognitionHandler(MsrRecognizer owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			String param = null;
			if (!owner.running){
				param=msg.getData().getString("param");
				owner.startRecognition(param);
			}
		} else if (msg.what == 1) {
			owner.release();
		}
	}
	
}
