/*
 * Turns a GBK-encoded XML reply into a ChatResult with a DOM parser. parse walks the element
 * children of the root: errors fills code and message through parseErrors, reply sets content, and
 * func fills function, param and args through parseFunc. The helpers write into the shared result
 * field, so they only work inside a parse call, which creates that object first. Any IOException,
 * SAXException or ParserConfigurationException makes parse return null.
 */
package com.chat.bot.xml;

import com.chat.bot.ChatResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ProgramdXmlParser {

	/**
	 * Rebuilt by each parse call and written by the helpers, so it holds only the latest parse.
	 */
	ChatResult result = null;

	/**
	 * Drops every newline, then trims the ends; e.g. "\n hello\nworld \n" becomes " helloworld "
	 * and then "helloworld".
	 */
	private String cleanText(String s) {
		return s.replaceAll("\n", "").trim();
	}

	/**
	 * Reads the code and description children of an errors element; names match case-insensitively
	 * and only each child's first node value is read.
	 */
	private void parseErrors(Node node) {

		NodeList contentNodeList = node.getChildNodes();
		if ((contentNodeList == null) || (contentNodeList.getLength() <= 0)) {
			return;
		}

		Node itemNode = contentNodeList.item(0);
		while (itemNode != null) {
			// Type 1 is Node.ELEMENT_NODE, so whitespace text between tags is skipped.
			if (itemNode.getNodeType() == 1) {
				String nodeName = itemNode.getNodeName();
				Node paramNode = itemNode.getFirstChild();
				if (paramNode != null) {
					String paramText = paramNode.getNodeValue();
					if (nodeName.compareToIgnoreCase("code") == 0) {
						// A non-numeric code throws NumberFormatException, which parse does not
						// catch.
						result.code = Integer.parseInt(paramText.trim());
						// A code of 0 stops the walk, so a description after it is not read; with
						// a nonzero code the description becomes message.
						if (result.code == 0) {
							break;
						}
					} else if (nodeName.compareToIgnoreCase("description") == 0) {
						result.message = cleanText(paramText);
					}
				}
			}

			// The walk ends at the element's last child, or earlier when no sibling is left.
			if (itemNode == node.getLastChild()) {
				break;
			}
			itemNode = itemNode.getNextSibling();
		}
	}

	// reads action, content and item1..item3 of a func element
	private void parseFunc(Node node) {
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
					if (nodeName.compareToIgnoreCase("action") == 0) {
						// The action is only trimmed at the ends; unlike content and items,
						// newlines inside it are kept.
						result.function = paramText.trim();
					} else if (nodeName.compareToIgnoreCase("content") == 0) {
						result.param = cleanText(paramText);
					} else if (nodeName.compareToIgnoreCase("item1") == 0) {
						result.addArg(cleanText(paramText));
					} else if (nodeName.compareToIgnoreCase("item2") == 0) {
						result.addArg(cleanText(paramText));
					} else if (nodeName.compareToIgnoreCase("item3") == 0) {
						result.addArg(cleanText(paramText));
					}

				}
			}

			if (itemNode == node.getLastChild()) {
				break;
			}
			itemNode = itemNode.getNextSibling();
		}
	}

	/**
	 * Returns null for an empty root or any caught exception, and otherwise the filled result;
	 * anything missing from the reply keeps its ChatResult default, e.g. code stays 0.
	 */
	public ChatResult parse(InputStream inStream) {
		boolean ok = false;
		result = new ChatResult();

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

			// Because a character stream is given, the bytes are decoded as GBK and the charset
			// named in the XML declaration is not used.
			InputStreamReader reader = new InputStreamReader(inStream, "gbk");
			InputSource source = new InputSource(reader);

			Document doc = db.parse(source);

			Element root = doc.getDocumentElement();
			NodeList contentNodeList = root.getChildNodes();
			// A root with no children returns null and also clears result.
			if ((contentNodeList == null) || (contentNodeList.getLength() <= 0)) {
				result = null;
				return null;
			}

			Node itemNode = contentNodeList.item(0);
			Node node = contentNodeList.item(0);
			while (node != null) {
				// Each errors, reply or func element is processed as it appears, so a repeat
				// overwrites single fields while func items keep appending to args.
				if (node.getNodeType() == 1) {
					String fieldName = node.getNodeName();
					if (fieldName.compareToIgnoreCase("errors") == 0) {
						parseErrors(node);
					} else if (fieldName.compareToIgnoreCase("reply") == 0) {
						// An empty reply element leaves content at its default.
						if (node.getFirstChild() != null) {
							result.content = cleanText(node.getFirstChild()
									.getNodeValue());
						}
					} else if (fieldName.compareToIgnoreCase("func") == 0) {
						parseFunc(node);
					}
				}
				if (node == itemNode.getLastChild()) {
					break;
				}
				node = node.getNextSibling();
			}
			// Reached only when the walk finishes without a caught exception.
			ok = true;

		} catch (IOException io) {
			System.out.println("IOException " + io.toString());
		} catch (SAXException saxe) {
			System.out.println("SAXException " + saxe.toString());
		} catch (ParserConfigurationException pce) {
			System.out.println("ParserConfigurationException " + pce.toString());
		}

		// A failed parse discards any fields already set.
		if (!ok) {
			result = null;
		}

		return result;
	}
}
