/*
 * Runs call-adapter work on the looper's thread: message 3 starts CallAdapter with the application
 * instance, and message 4 reports a call end.
 */
package com.calvolia.adapter.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.PlatformInfo;

class MainThreadHandler extends Handler {
	
	MainThreadHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {

		// Messages with any other what value are ignored.
		if (msg.what == 3)
			CallAdapter.start(PlatformInfo.applicationInstance);
		else if (msg.what == 4)
			 CallAdapter.instance.onCallEnded();  

	}
}
