/*
 * Routes ChatService calls to the one chat client chosen in start; until start picks serviceType 0
 * or 1, ask and setUserInfo return -1 and do nothing else.
 */
package com.chat.bot;

import com.chat.bot.net.BaseChatClient;
import com.chat.bot.net.ProgramdClient;
import com.chat.bot.net.XiaoiClient;

import java.io.UnsupportedEncodingException;

public class ChatRouter implements ChatService {
	
	public BaseChatClient engine = null;

	@Override
	public int ask(String sender, String question, int timeout)
			throws UnsupportedEncodingException {
		if (engine == null)
			return -1;
		else {
			return engine.ask(sender, question, timeout);
		}
	}

	@Override
	public int setUserInfo(String userid, String userName, String botid) {
		if (engine == null)
			return -1;
		else {
			engine.setUser(userid, userName, botid);
			return 0;
		}
	}

	@Override
	public void start(String serverHost, int serviceType, ResultListener listener) {
		// Any other serviceType leaves engine as it was, so an earlier client stays in use or
		// engine stays null.
		if (serviceType == 0) {
			engine = new ProgramdClient(listener);
		} else if (serviceType == 1) {
			engine = new XiaoiClient(listener);
		}

		if (engine != null) {
			// setHost applies the host only for type 0, so a type 1 client keeps the host its
			// constructor set.
			engine.setHost(serverHost, serviceType);
		}

	}

}
