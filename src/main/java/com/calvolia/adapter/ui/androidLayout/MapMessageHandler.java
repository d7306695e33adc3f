/*
 * Main-looper handler for MapViewLayout. Handling a message takes no per-code action and removes
 * any still-queued messages with the same code from the owner's handler, which is this handler.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MapMessageHandler extends Handler {

	final MapViewLayout owner;

	MapMessageHandler(MapViewLayout mapViewLayout, Looper looper) {
		super(looper);
		owner = mapViewLayout;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		}
		owner.handler.removeMessages(msg.what);
	}

}
