/*
 * Result record filled by the parsers and clients: reply text, a mapped action with param and
 * args, and an error code with message.
 */
package com.chat.bot;

import java.util.ArrayList;
import java.util.List;

public class ChatResult {

	public boolean record = false;
	public int type = -1;
	public String content = "";

	public String function = "";
	public String param = null;
	public List args = null;

	public int code = 0;
	public String message = null;

	public ChatResult() {
	}

	/**
	 * args stays null until the first call, then keeps every argument in the order added.
	 */
	public void addArg(String i) {
		if (args == null) {
			args = new ArrayList();
		}
		args.add(i);
	}
}
