/*
 * Runnable that runs one XiaoiClient fetch off the caller's thread and posts any IOException as a
 * ChatResult with code -500 and the exception text.
 */
package com.chat.bot.net;

import com.chat.bot.ChatResult;

import java.io.IOException;

class XiaoiRequestTask implements Runnable {
	final XiaoiClient client;

	XiaoiRequestTask(XiaoiClient client) {
		this.client = client;
	}

	@Override
	public synchronized void run() {
		try {
			this.client.fetch();
		} catch (IOException e) {
			e.printStackTrace();
			ChatResult msg = new ChatResult();
			msg.code = -500;
			msg.message = e.toString();
			client.postMessage(201238, msg);
		}
	}
}
