package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;

/**
 * A Contact object (new Contact(), msc.Contacts): the same functions as the Contact constructor,
 * run by AddressItem over the contacts provider.
 */
class ContactObject extends e {

	public static final e prototype = new e(e.OBJECT_PROTOTYPE)
		.addNative("insert", 300002, 1)
		.addNative("exist", 300003, 1)
		.addNative("query", 300004, 2)
		.addNative("openSysContactList", 300005, 0)
		.addNative("del", 300007, 1);

	ContactObject() {
		super(prototype);
	}

	public void evalNative(int id, f frame, int sp, int argCount) {
		switch (id) {
		case 300002:
			AddressItem.handleCall(id, frame, sp, argCount);
			break;
		case 300003:
			AddressItem.handleGet(id, frame, sp, argCount);
			break;
		case 300004:
			AddressItem.handleSet(id, frame, sp, argCount);
			break;
		case 300005:
			AddressItem.reset();
			break;
		case 300007:
			AddressItem.handleQuery(id, frame, sp, argCount);
			break;
		default:
			super.evalNative(id, frame, sp, argCount);
		}
	}

	public String toString() {
		return "[object Contact]";
	}
}
