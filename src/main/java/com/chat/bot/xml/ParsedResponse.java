/*
 * Intermediate form of a parse2 reply, which buildResult later turns into a ChatResult.
 */
package com.chat.bot.xml;

public class ParsedResponse {
	public boolean record = false;
	public int type;
	public String content = "";

	public CallInfo call = null;
	public PluginInfo plugin = null;

	public int code = 0;

	/**
	 * Each call replaces any earlier CallInfo, so the last Call element wins.
	 */
	public void createCall() {
		call = new CallInfo(this);
	}

	public void createPlugin() {
		plugin = new PluginInfo(this, null);
	}
}
