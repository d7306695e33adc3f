/*
 * Parses the remote chat reply in two stages: parse2 walks the root's element children into a
 * ParsedResponse (Type, Content, Call, Plugin, Record), then buildResult flattens that into a
 * ChatResult. Call and plugin names pass through mapFunction, which gives an action name and
 * sometimes a fixed first parameter; the Arg texts then fill param and args. Content text is
 * rewritten by replaceBrand before it is stored. Any caught parse failure, including a bad Type
 * number or an element without text, returns null.
 */
package com.chat.bot.xml;

import com.chat.bot.ChatResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XiaoiXmlParser {
	/**
	 * Set by each parse2 call and reset to null when parsing fails.
	 */
	public ParsedResponse parsed = null;
	public HashMap paramMap = new HashMap();

	/**
	 * Copies type, content and record, then picks one source of action data: 0 means none, 1 the
	 * call, 2 the plugin.
	 */
	private ChatResult buildResult(ParsedResponse parsed) {
		ChatResult result = new ChatResult();
		result.type = parsed.type;
		result.content = parsed.content;
		result.record = parsed.record;

		int type = 0;
		// The text NULL stays as function when neither call nor plugin applies.
		result.function = "NULL";

		// A plugin with a non-null name wins over a call; a plugin whose name is null falls back
		// to the call when one exists.
		if (parsed.plugin == null) {
			if (parsed.call == null) {
				type = 0;
			} else {
				type = 1;
			}
		} else if (parsed.plugin.getName() != null) {
			type = 2;
		} else if (parsed.call != null) {
			type = 1;
		}

		// A mapped parameter comes first; otherwise the first Arg becomes param and the rest go to
		// args. E.g. call "weather" with Args A, B gives function Weather, param A, args [B]; call
		// "map" with Arg A gives OpenProgram, its fixed parameter as param, and args [A].
		if (type == 1) {
			ArrayList data = mapFunction(parsed.call.getName());
			result.function = (String) data.get(0);
			if (data.size() > 1) {
				result.param = (String) data.get(1);
			}
			// CallInfo creates its list up front, so a call with no Arg gives size 0 here.
			int list_size = parsed.call.getArgs().size();
			for (int i = 0; i < list_size; i++) {
				if (i == 0 && result.param == null) {
					result.param = (String) parsed.call.getArgs().get(i);
				} else {
					result.addArg((String) parsed.call.getArgs().get(i));
				}
			}

		} else if (type == 2) {
			ArrayList data = mapFunction(parsed.plugin.getName());
			result.function = (String) data.get(0);
			if (data.size() > 1) {
				result.param = (String) data.get(1);
			}

			int list_size = parsed.plugin.getArgs().size();
			for (int i = 0; i < list_size; i++) {
				if (i == 0 && result.param == null) {
					result.param = (String) parsed.plugin.getArgs().get(i);
				} else {
					result.addArg((String) parsed.plugin.getArgs().get(i));
				}
			}
		}

		return result;
	}

	/**
	 * Matches the name case-insensitively against a fixed table and returns the action name first
	 * and, for some names, a fixed parameter second; e.g. "WifiOn" gives [Enable, wifi].
	 */
	private ArrayList mapFunction(String name) {
		ArrayList ret = new ArrayList();

		if (name.compareToIgnoreCase("weather") == 0) {
			ret.add("Weather");
		} else if (name.compareToIgnoreCase("remind") == 0) {
			ret.add("Schedule");
		} else if (name.compareToIgnoreCase("contacts") == 0) {
			ret.add("Contacts");
		} else if (name.compareToIgnoreCase("phone") == 0) {
			ret.add("PhoneCall");
		} else if (name.compareToIgnoreCase("map") == 0) {
			ret.add("OpenProgram");
			ret.add("地图");
		} else if (name.compareToIgnoreCase("browser") == 0) {
			ret.add("OpenWeb");
		} else if (name.compareToIgnoreCase("volumnup") == 0) {
			ret.add("Setting");
			ret.add("volumnup");
		} else if (name.compareToIgnoreCase("volumndown") == 0) {
			ret.add("Setting");
			ret.add("volumndown");
		} else if (name.compareToIgnoreCase("wifion") == 0) {
			ret.add("Enable");
			ret.add("wifi");
		} else if (name.compareToIgnoreCase("wifioff") == 0) {
			ret.add("Disable");
			ret.add("wifi");
		} else if (name.compareToIgnoreCase("sendback") == 0) {
			ret.add("sendback");
		} else if (name.compareToIgnoreCase("music") == 0) {
			ret.add("OpenProgram");
			ret.add("音乐");
		} else if (name.compareToIgnoreCase("sms") == 0) {
			ret.add("SMS");
		} else {
			// Unknown names pass through unchanged as a single entry, e.g. "alarm" gives [alarm].
			ret.add(name);
		}

		return ret;
	}

	/**
	 * Creates a fresh CallInfo, so a later Call element replaces an earlier one; the name comes
	 * from the name attribute.
	 */
	private void parseCall(Node node) {
		parsed.createCall();
		parsed.call.setName(((Element) node).getAttribute("name"));

		NodeList contentNodeList = node.getChildNodes();
		if ((contentNodeList == null) || (contentNodeList.getLength() <= 0)) {
			return;
		}

		Node itemNode = contentNodeList.item(0);
		while (itemNode != null) {
			if (itemNode.getNodeType() == 1) {
				String nodeName = itemNode.getNodeName();
				Node paramNode = itemNode.getFirstChild();
				if (paramNode != null) {
					String paramText = paramNode.getNodeValue();
					// Arg matches case-insensitively, and an Arg whose first child has a null
					// value, such as a nested element, is skipped.
					if ((nodeName.compareToIgnoreCase("Arg") == 0)
							&& (paramText != null)) {
						parsed.call.addArg(paramText);
					}
				}
			}
			if (itemNode == node.getLastChild()) {
				break;
			}
			itemNode = itemNode.getNextSibling();
		}
		return;
	}

	/**
	 * Matching is case-sensitive and runs in order: each longer spelling is replaced before its
	 * shorter prefix, because if the four-letter Latin spelling ran first, the five-letter one
	 * would become the replacement followed by a stray i.
	 */
	private String replaceBrand(String s) {
		String t = s;
		t = t.replace("xiaoi", "智能助手");
		t = t.replace("xiao i", "智能助手");
		t = t.replace("xiao  i", "智能助手");
		t = t.replace("xiao", "智能助手");

		t = t.replace("小i", "智能助手");
		t = t.replace("小 i", "智能助手");
		t = t.replace("小  i", "智能助手");
		t = t.replace("小艾", "智能助手");
		t = t.replace("小爱", "智能助手");
		t = t.replace("小哎", "智能助手");
		t = t.replace("小唉", "智能助手");

		return t;
	}

	/**
	 * Works like parseCall, but also stores the id attribute and adds each Arg child's first node
	 * value.
	 */
	private void parsePlugin(Node node) {
		parsed.createPlugin();
		parsed.plugin.setName(((Element) node).getAttribute("name"));
		parsed.plugin.setId(((Element) node).getAttribute("id"));

		NodeList contentNodeList = node.getChildNodes();
		if ((contentNodeList == null) || (contentNodeList.getLength() <= 0)) {
			return;
		}

		Node itemNode = contentNodeList.item(0);
		while (itemNode != null) {
			if (itemNode.getNodeType() == 1) {
				String nodeName = itemNode.getNodeName();
				Node paramNode = itemNode.getFirstChild();
				if (paramNode != null) {
					String paramText = paramNode.getNodeValue();
					if (nodeName.compareToIgnoreCase("Arg") == 0) {
						parsed.plugin.addArg(paramText);
					}
				}
			}
			if (itemNode == node.getLastChild()) {
				break;
			}
			itemNode = itemNode.getNextSibling();
		}

		return;
	}

	/**
	 * Returns null for an empty root or any caught exception, and otherwise the ChatResult built
	 * by buildResult.
	 */
	public ChatResult parse2(InputStream inStream) {
		parsed = new ParsedResponse();
		boolean ok = false;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// external entities in the reply are not resolved
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException notSupported) {
				// parser without these features, keep its defaults
			}
			DocumentBuilder db = dbf.newDocumentBuilder();

			// No charset is supplied, so the parser takes the encoding from the XML declaration or
			// byte order mark, unlike the GBK reader in ProgramdXmlParser.
			Document doc = db.parse(inStream);
			Element root = doc.getDocumentElement();
			NodeList contentNodeList = root.getChildNodes();
			if ((contentNodeList == null) || (contentNodeList.getLength() <= 0)) {
				parsed = null;
				return null;
			}

			Node itemNode = contentNodeList.item(0);
			Node node = contentNodeList.item(0);
			while (node != null) {
				if (node.getNodeType() == 1) {
					String fieldName = node.getNodeName();
					// The Type text must be a plain integer; e.g. " 3" throws
					// NumberFormatException, since parseInt does not trim, and the catch below
					// makes the whole parse return null.
					if (fieldName.compareToIgnoreCase("Type") == 0) {
						parsed.type = Integer
								.parseInt(node.getFirstChild().getNodeValue());
					} else if (fieldName.compareToIgnoreCase("Content") == 0) {
						// A Type or Content element with no child makes getFirstChild return null;
						// the resulting NullPointerException is caught and the parse returns null.
						parsed.content = replaceBrand(node.getFirstChild()
								.getNodeValue());
					} else if (fieldName.compareToIgnoreCase("Call") == 0) {
						parseCall(node);
					} else if (fieldName.compareToIgnoreCase("Plugin") == 0) {
						parsePlugin(node);
					} else if (fieldName.compareToIgnoreCase("Record") == 0) {
						// Only the presence of a Record element matters; its text is ignored.
						parsed.record = true;
					}
				}
				if (node == itemNode.getLastChild()) {
					break;
				}
				node = node.getNextSibling();
			}
			ok = true;

		} catch (IOException io) {
			System.out.println("IOException " + io.toString());
		} catch (SAXException saxe) {
			System.out.println("SAXException " + saxe.toString());
		} catch (ParserConfigurationException pce) {
			System.out.println("ParserConfigurationException " + pce.toString());
		} catch (NumberFormatException nfe) {
			System.out.println("NumberFormatException " + nfe.toString());
		} catch (NullPointerException npe) {
			System.out.println("NullPointerException " + npe.toString());
		}

		// buildResult is called after the try block, so the catches above do not cover it.
		if (!ok) {
			parsed = null;
			return null;
		} else
			return this.buildResult(parsed);
	}
}
