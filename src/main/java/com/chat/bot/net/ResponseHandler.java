/*
 * Delivers Android handler messages to the client's result listener as what-code and object pairs.
 */
package com.chat.bot.net;

import android.os.Handler;
import android.os.Message;

class ResponseHandler extends Handler {
	final BaseChatClient client;

	ResponseHandler(BaseChatClient handler) {
		client = handler;
	}

	@Override
	public void handleMessage(Message msg) {
		// Checked per message, so results handled after cancellation are dropped.
		if ((client.listener != null) && (!client.cancelled)) {
			client.listener.onResult(msg.what, msg.obj);
		}
	}
}
