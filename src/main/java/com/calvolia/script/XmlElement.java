/*
 * Script-side wrapper for an XML element. userData holds the underlying element, accessed through
 * XmlUtil, and children mirrors its child nodes as script Node objects. initElement binds the
 * wrapper to an existing element, or creates a new one from a tag name, and then rebuilds children
 * from the element. evalNative serves DOM-style methods and properties, and appendChild updates
 * both the underlying element and the mirrored list.
 */
package com.calvolia.script;

import com.calvolia.runtime.XmlUtil;

public class XmlElement extends Node {

	public static final com.a.b.b.e NATIVE_METHODS = new com.a.b.b.e(NODE_PROTOTYPE)
			.addNative("appendChild", 90001, 1)
			.addNative("removeChild", 90002, 1)
			.addNative("setAttribute", 90003, 2)
			.addNative("getAttribute", 90004, 1)
			.addNative("removeAttribute", 90018, 1)
			.addNative("getElementById", 90016, 1)
			.addNative("getElementsByTagName", 90017, 1) 
			.addNative("getElementByTagName", 90021, 1)
			.addNative("tagName", 90010, -1).addNative("childNodes", 90006, -1)
			.addNative("lastChild", 90014, -1)
			.addNative("firstChild", 90013, -1)
			.addNative("attributes", 90015, -1).addNative("id", 90019, -1).addNative("getElementByName", 90022, 1);

	protected com.a.b.b.f children = new com.a.b.b.f();

	protected String tag;
	
	/**
	 * Wrapper for the element's text. It is set when binding an existing element and replaced by
	 * the text setter 92002.
	 */
	protected TextObject domNode;

	public XmlElement() {
		super(NATIVE_METHODS);
	}

	private void reload() {
		if (userData != null)
			loadChildren();
	}

	/**
	 * Children are reset first so that re-initialising does not duplicate them. A non-element
	 * userData is treated as a tag-name String, and the parent is cast to XmlElement, so any other
	 * Node type as parent throws ClassCastException. In that branch, tag and domNode are not
	 * assigned.
	 */
	protected XmlElement initElement(XmlElement listener, Node parent, Object userData) {
		this.children = new com.a.b.b.f();
		this.listener = listener;
		this.parent = parent;
		if (XmlUtil.isElement(userData)) {
			this.userData = userData;
			this.domNode = new TextObject().bindText(parent, XmlUtil.getText(this.userData));
			this.tag = XmlUtil.getTagName(this.userData);
		} else {
			this.userData = XmlUtil.createElement(parent != null ? ((XmlElement) parent).userData : null, (String) userData);
		}

		reload();
		return this;
	}

	// child types: 2 element, 4 text, 5 cdata
	protected void loadChildren() {

		// Child type codes other than 2, 4 and 5 are skipped.
		for (int i = 0, n = XmlUtil.getChildCount(userData); i < n; i++) {
			Object child = XmlUtil.getChild(userData, i);
			int childtype = XmlUtil.getChildType(userData, i);
			if (childtype == 2) {
				addChild(new XmlElement().initElement(listener, this, child));
			} else if (childtype == 4) {
				addChild( new TextObject().bindText(this, XmlUtil.asString(child)));
			} else if (childtype == 5) {
				addChild(new CDataSection().bindText(this, XmlUtil.asString(child)));
			}
		}
	}
	protected void addChild(Node child) {
		// Before the child is stored, this element is set as its listener through withListener.
		children.a(children.a(), child.withListener(this));
	}
	public void evalNative(int id, com.a.b.b.f vm, int base, int varCount) {
		switch (id) {
		case 90007:
			break;
		case 90002: {
			vm.a(base, ScriptHelper.removeChild(this, (Node) vm.e(base + 2)));
			break;
		}
			// on childNodes added
		case 90001: {
			// Arguments that are not Nodes are ignored. Text and CDATA children are inserted by
			// their text with type codes 4 and 5, and element children by their underlying element
			// with code 2.
			if (vm.e(base + 2) instanceof Node) {
				final Node child = (Node) vm.e(base + 2);
				if (child instanceof XmlElement) {
					XmlUtil.insertChild(this.userData, ((XmlElement)child).userData, 2);
				} else if (child instanceof CDataSection) {
					XmlUtil.insertChild(this.userData,((CDataSection) child).text, 5);
				} else if (child instanceof TextObject) {
					XmlUtil.insertChild(this.userData,((TextObject) child).text, 4);
				}
				addChild(child);
			}
			break;
		}
		case 90003: {
			XmlUtil.setAttribute(userData, vm.f(base + 2), vm.f(base + 3));
			break;
		}
		case 90004: {
			vm.a(base, XmlUtil.getAttribute(userData, vm.f(base + 2)));
			break;
		}
		case 90006: {
			vm.a(base, children);
			break;
		}
		case 90010: {
			vm.a(base, XmlUtil.getTagName(userData));
			break;
		}
		case 90012: {
			// The child index is read as an int from the first argument.
			vm.a(base, children.f(vm.b(base + 2)));
			break;
		}
		case 90013: {
			vm.a(base, ScriptHelper.getFirstChild(this));
			break;
		}
		case 90014: {
			vm.a(base, ScriptHelper.getLastChild(this));
			break;
		}
		case 90015: {
			vm.a(base, ScriptHelper.collectParams(this));
			break;
		}
		case 90016: {
			vm.a(base, ScriptHelper.findNodeByAttribute(this, "id", vm.f(base + 2)));
			break;
		}case 90022: {
			vm.a(base, ScriptHelper.findNodeByAttribute(this, "name", vm.f(base + 2)));
			break;
		}
		case 90017: {
			final com.a.b.b.f recive = new com.a.b.b.f();
			ScriptHelper.collectNodesByName(this, vm.f(base + 2), recive);
			vm.a(base, recive);
			break;
		}
		case 90021: {
			vm.a(base, ScriptHelper.findNodeById(this, vm.f(base + 2)));
			break;
		}
		case 90018: {
			ScriptHelper.setAttribute(userData, vm.f(base + 2));
			break;
		}
		case 90019: {
			// Returns an empty string when the element has no id attribute.
			vm.a(base, XmlUtil.getAttributeOrDefault(userData, "id", ""));
			break;
		}
		case 90020: {
			// Like 92002, this setter reads its value from slot base and not from base+2.
			String value = vm.f(base);
			XmlUtil.setAttribute(userData, "id", value);
			break;
		}
		// text content getter
		case 92001: {
			vm.a(base, XmlUtil.getText(this.userData));
		}
			break;
		// text content setter; the element is rebuilt afterwards
		case 92002: {
			// A TextObject is used directly and any other non-null value is converted to a string.
			// A null value keeps the previous domNode. initElement then reloads children from the
			// updated element.
			Object data = vm.e(base);
			if(data instanceof TextObject)
				this.domNode = (TextObject) data;
			else if(data != null)
				this.domNode = new TextObject().bindText(this, vm.f(base));
			XmlUtil.setText(userData, domNode.text);
			if (userData != null)
				initElement(listener, parent, userData);
			break;
		}
		default:
			
			// Exceptions from the superclass are printed and swallowed, so the result slot is left
			// unchanged.
			try {
				super.evalNative(id, vm, base, varCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String toString() {
		return "[object XMLElement]";
	}
}
