/*
 * Script XML document that wraps a DOM document and a root XmlElement. parseSource replaces the
 * document and builds root from its document element. The query ids search from root by tag name,
 * id or name attribute through ScriptHelper, and the create ids build nodes tied to this document.
 * Until a source with a root is parsed, root stays null.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.runtime.XmlUtil;

/** 脚本中XML对象实例 */
public class XmlDocumentObject extends e
{
	/** 原型对象 */
	public static final e PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
	.addNative("documentElement", 80001, -1)
	.addNative("createElement", 80005, 1)
	.addNative("createCDATASection", 80009, 1)
	.addNative("loadXML", 80003, 1)
	.addNative("load", 80008, 1)
	.addNative("createDocument", 80004, 0)
	.addNative("getElementById", 80006, 1)
	.addNative("getElementsByTagName", 80007, 1)
	.addNative("getElementByTagName", 80010, 1)
	.addNative("getElementByName", 80011, 1);

	/** dom文档 */
protected	XmlElement root;

	/**
	 * Each instance starts with its own new document from XmlUtil.newDocument.
	 */
	protected Object xmlDoc = XmlUtil.newDocument();

	public XmlDocumentObject()
	{
		super(PROTOTYPE);
	}

	protected XmlDocumentObject parseSource(Object source_)
	{
		xmlDoc = source_;
		Object source = XmlUtil.getDocumentRoot(xmlDoc);
		// If the new document has no root, the old root is kept, so root can still refer to a
		// previous document.
		if (source != null)
		{
			root = new XmlElement();
			root.initElement(root, root, source);
		}
		return this;
	}

	public void evalNative(final int name, final f param, final int jsIndex, final int argc)
	{
		switch (name)
		{
		case 80002:
			break;
		case 80008:// 文件读取
		{
			// 取参数
			String path = (String) param.e(jsIndex + 2);
			// 调用过程
			ScriptHelper.loadXmlDocument(this, path);
			break;
		}
		case 80003:// 文件内容读取
		{
			// 取参数
			String data = (String) param.e(jsIndex + 2);
			// 调用过程
			XmlDocumentObject xmlObj = ScriptHelper.parseXmlString(this, data);
			// loadXML returns the document object that ScriptHelper gives back.
			param.a(jsIndex, xmlObj);
			break;
		}
		case 80001: // documentElement属性
			param.a(jsIndex, root);
			break;
		case 80004:
			param.a(jsIndex, ScriptHelper.createDocument());
			break;
		case 80005:// 创建节点
		{
			// 取参数
			String nodeName = (String) param.e(jsIndex + 2);
			param.a(jsIndex, ScriptHelper.createRootNode(this, nodeName));
			break;
		}
		case 80009:// 创建节点
		{
			// 取参数
			String nodeValue = param.f(jsIndex + 2);
			param.a(jsIndex, ScriptHelper.createStringNode(this, nodeValue));
			break;
		}
		case 80007: // 获取节点列表
		{
			// 取参数
			String tagName = param.f(jsIndex + 2);
			f taglist = new f();
			// 获取过程
			ScriptHelper.collectNodesByName(root, tagName, taglist);
			param.a(jsIndex, taglist);
			break;
		}
		case 80010: // 获取节点
		{
			// 取参数
			String tagName = param.f(jsIndex + 2);
			// getElementByTagName returns one node through findNodeById using the tag name, while
			// getElementsByTagName collects matches into a new script array.
			param.a(jsIndex, ScriptHelper.findNodeById(root, tagName));
			break;
		}
		case 80006: // 获取节点 by Id
		{
			// 取参数
			String id = param.f(jsIndex + 2);
			// 获取过程
			param.a(jsIndex, ScriptHelper.findNodeByAttribute(root, "id", id));
			break;
		}
		case 80011: // 获取节点
		{
			// 取参数
			String tagName = param.f(jsIndex + 2);
			// 获取过程
			param.a(jsIndex, ScriptHelper.findNodeByAttribute(root, "name", tagName));
			break;
		}
		default:
			super.evalNative(name, param, jsIndex, argc);
		}
	}

	public String toString()
	{
		return "[object " + "XMLDocument" + "]";
	}
}
