/*
 * Represents an XML attribute holding a prefix, name and value, which init fills and scripts see
 * as a readable name and a readable, writable value.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;

class XmlAttributeObject extends Node {

	private static final int PROTOTYPE_ID = 93000;
	private static final int PROTOTYPE_ID_NAMEORVALUE = PROTOTYPE_ID + 1;

	/**
	 * name reads at 93001 and has no write case here, so a write at 93002 goes to Node. value
	 * reads at 93003 and writes at 93004.
	 */
	public static final e xmlAttributePrototype = new e(NODE_PROTOTYPE)
			.addNative("name", PROTOTYPE_ID_NAMEORVALUE, -1).addNative(
					"value", PROTOTYPE_ID_NAMEORVALUE + 2, -1);

	public XmlAttributeObject() {
		super(xmlAttributePrototype);
	}

	protected String prefix;
	protected String name;
	protected String value;

	/**
	 * Returns this so creation and filling chain, as in new XmlAttributeObject().init(p, n, v).
	 * The prefix is kept but has no script accessor here.
	 */
	public XmlAttributeObject init(String prefix, String name, String value) {
		this.prefix = prefix;
		this.name = name;
		this.value = value;
		return this;
	}

	public void evalNative(int funcId, f stack, int bp, int stackSize) {
		switch (funcId) {
		case PROTOTYPE_ID_NAMEORVALUE:
			stack.a(bp, this.name);
			break;
		case PROTOTYPE_ID + 3:
			stack.a(bp, this.value);
			break;
		case PROTOTYPE_ID + 4:
			this.value = stack.f(bp);
			break;
		default:
			super.evalNative(funcId, stack, bp, stackSize);
		}
	}

	public String toString() {
		return "[object XMLAttribute]";
	}

}
