/*
 * Holds the name and Arg texts of one Call element, linked to its ParsedResponse.
 */
package com.chat.bot.xml;

import java.util.ArrayList;
import java.util.List;

public class CallInfo {
	private String name;
	private List args;
	final ParsedResponse owner;

	public CallInfo(ParsedResponse owner) {
		this.owner = owner;
		// args starts empty and is never replaced, so getArgs never returns null and a call
		// without Arg children has size 0.
		args = new ArrayList();
	}

	public List getArgs() {
		return args;
	}

	public void addArg(String i) {
		if (args == null) {
			args = new ArrayList();
		}
		args.add(i);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
