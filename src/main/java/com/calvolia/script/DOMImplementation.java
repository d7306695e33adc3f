/*
 * Gives scripts a createDocument method that returns a new XmlDocumentObject each time it is
 * called.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;

public class DOMImplementation extends e {
	public static final e IMPLEMENTATION_PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("createDocument", 130001, 3);
	
	public DOMImplementation() {
		super(IMPLEMENTATION_PROTOTYPE);
	}
	
	public void evalNative(int op, f frame, int bp, int argCount) {
		switch(op) {
		case 130001: {
			// The three registered arguments are not read; every call gives a fresh object.
			XmlDocumentObject doc = new XmlDocumentObject();
			frame.a(bp, doc);
		}break;
		default:super.evalNative(op, frame, bp, argCount);
		}
	}
	
	public String toString() {
		return "[object Implementation]";
	}
}
