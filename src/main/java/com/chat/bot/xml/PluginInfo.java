/*
 * Name, id and Arg texts of one Plugin element, linked to its ParsedResponse.
 */
package com.chat.bot.xml;

import java.util.ArrayList;
import java.util.List;

public class PluginInfo {
	private String name;
	private String id;

	/**
	 * Stays null until the first addArg, so getArgs returns null for a plugin with no Arg
	 * children.
	 */
	private List args;

	final ParsedResponse owner;

	public PluginInfo(ParsedResponse owner, String name) {
		this.owner = owner;
		this.name = name;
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

	public void setId(String id) {
		this.id = id;
	}

}
