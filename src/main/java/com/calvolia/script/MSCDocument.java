/*
 * Exposes a document object to scripts. A shared prototype maps names such as write,
 * getElementById and loadXML to numeric ids. evalNative then sends each id to logging, to
 * ScriptHelper lookups against the stored context, to XML loading, or to the current frame's title
 * bar. Cases that take an argument read it from sp + 2 and hand their result to frame.a at sp. Ids
 * it does not handle go to the superclass.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.MscLogger;
import com.calvolia.widget.UiManager;

public class MSCDocument extends e {
	/*
	 * 定义document对象的Prototype
	 */

	public static final e documentPrototype = new e(OBJECT_PROTOTYPE)

	.addNative("write", 40001, 1).addNative("load", 40008, 1)
			.addNative("loadXML", 40009, 1).addNative("getElementById", 40002, 1) // 根据唯一ID获取子对象
			.addNative("getElementByName", 40011, 1) // 根据唯一name获取子对象
			.addNative("getElementsByName", 40003, 1).addNative("getElementsByTagName", 40013, 1) // 根据组件类型查找组件
			.addNative("createElement", 40006, 1)
			.addNative("createDocument", 40007, 0)
			.addVar("implementation", new DOMImplementation()).addNative("body", 40012, -1); // 返回正在显示的body对象

	/**
	 * Passed to every ScriptHelper lookup below. It is set only by the constructor and stays null
	 * if the caller passes null.
	 */
	public Object context = null;

	public MSCDocument(Object cx) {
		super(documentPrototype);
		this.context = cx;
		// title is added per instance with id 40004, which evalNative answers from the title bar
		// of UiManager's current frame. Reading it therefore follows whichever frame is current at
		// the time.
		addVar("title", new c_2(40004, -1));
	}

	public void evalNative(int id, f frame, int sp, int argCount) {
		String param;
		switch (id) {
		case 40001: // write
			// write puts nothing back at sp. It only echoes its argument to standard output and
			// the debug log.
			param = frame.f(sp + 2);
			System.out.println(param);
			MscLogger.logDebug(param);
			break;
		case 40002: // getElementById
			param = frame.f(sp + 2); // getElementById(elementId);
			// Every lookup gets both the context and this document, so ScriptHelper can resolve
			// names relative to them.
			frame.a(sp, ScriptHelper
					.findController(this.context, param, this));
			break;
		case 40003: // getElementsByName
			param = frame.f(sp + 2); // getElementsByName(ElementName);
			// The two booleans are what separate the three name lookups: (true, false) here for
			// getElementsByName, (false, false) for getElementByName and (true, true) for
			// getElementsByTagName.
			frame.a(sp, ScriptHelper.findControllers(this.context, param, this, true, false));
			break;
		case 40004: // read title
			frame.a(sp, (UiManager.getCurrentFrame()).titleBar.getTitle());
			break;
		case 40005: // write title
			(UiManager.getCurrentFrame()).titleBar.acceptValue(frame.f(sp));
			break;
		case 40006: // createElement
			param = frame.f(sp + 2);
			frame.a(sp, ScriptHelper.getControlResult(this.context, param, this));
			break;
		case 40007: // createDocument
			frame.a(sp, new XmlDocumentObject());
			break;
		case 40008: // load
			// The value frame.e gives for sp is cast to XmlDocumentObject, so load and loadXML
			// raise ClassCastException for anything that is not such an object, for example one
			// made by createDocument.
			frame.a(sp, ScriptHelper.loadXmlDocument((XmlDocumentObject) (frame.e(sp)), frame.f(sp + 2)));
			break;
		case 40009: // loadXML
			frame.a(sp, ScriptHelper.parseXmlString((XmlDocumentObject) (frame.e(sp)), frame.f(sp + 2)));
			break;
		case 40011: // getElementByName
			param = frame.f(sp + 2); // getElementByName(ElementName);
			frame.a(sp, ScriptHelper.findControllers(this.context, param, this, false, false));
			break;
		case 40012: // body: 返回正在显示的body对象
			frame.a(sp, ScriptHelper.resolveValue(this.context, this));
			break;
		case 40013: // getElementsByTagName
			param = frame.f(sp + 2); // getElementsByTagName(TagName);
			frame.a(sp, ScriptHelper.findControllers(this.context, param, this, true, true));
			break;
		default:
			// Ids not listed here, including those of inherited members, are handled by the
			// superclass.
			super.evalNative(id, frame, sp, argCount);
		}
		return;
	}

	public String toString() {
		return "[object MSCDocument]";
	}

}
