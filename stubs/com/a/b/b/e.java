// Stand-in for the embedded script engine's object class (JsObject): properties, native ids and scope chain, run by Mozilla Rhino.
package com.a.b.b;

import java.util.LinkedHashMap;
import java.util.Map;

public class e {
	public static final e OBJECT_PROTOTYPE = new e(null);

	public e __proto__;
	public e scopeChain;

	final Map<String, Object> props = new LinkedHashMap<String, Object>();
	/** The Rhino face of this object, made on first use. */
	Object js;

	public e(e proto) {
		__proto__ = proto;
	}

	public e addVar(String name, Object value) {
		props.put(name, value);
		return this;
	}

	/** parCount -1 makes a property: read through id, written through id + 1. */
	public e addNative(String name, int id, int parCount) {
		return addVar(name, new c_2(id, parCount));
	}

	/** Runs native id on this object; the frame holds this (and the result) at sp, the arguments from sp + 2. */
	public void evalNative(int id, f stack, int sp, int parCount) {
	}

	/** this[stack[keyIdx]] = stack[valueIdx]: a native property takes it through its setter, else it is stored. */
	public void vmSetOperation(f stack, int keyIdx, int valueIdx) {
		String key = stack.f(keyIdx);
		Object old = lookup(key);
		if (old instanceof c_2 && ((c_2) old).isProperty()) {
			f frame = new f();
			frame.a(0, stack.raw(valueIdx));
			evalNative(((c_2) old).id + 1, frame, 0, 1);
		} else {
			props.put(key, stack.raw(valueIdx));
		}
	}

	public void dispose() {
		props.clear();
		js = null;
	}

	/** The value of name here or along the prototype chain, RhinoBridge.NONE if there is none. */
	Object lookup(String name) {
		for (e o = this; o != null; o = o.__proto__) {
			if (o.props.containsKey(name)) {
				return o.props.get(name);
			}
		}
		return RhinoBridge.NONE;
	}
}
