package io.dcloud.adapter.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the Callback (io.dcloud.adapter.util, not Handler.Callback) posted by MainThreadPoster ({callback, data}) on its looper.
 */
public class MainHandler extends Handler {

	public MainHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		Object[] args = (Object[]) msg.obj;
		((io.dcloud.adapter.util.Callback) args[0]).onResult(args[1]);
	}
}
