/*
 * Handler on which VideoViewActivity posts its delayed hide task; messages get only the default
 * Handler handling.
 */
package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Message;

class NoopHandler extends Handler {
	final VideoViewActivity activity;

	NoopHandler(VideoViewActivity mediaPlayerFragment) {
		this.activity = mediaPlayerFragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
