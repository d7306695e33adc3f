// Stand-in for the embedded script engine's function class (JsFunction): native methods and properties, native constructors and script functions called from Java, run by Mozilla Rhino.
package com.a.b.b;

public class c_2 extends e {
	final int id;
	final int parCount;
	private final a_2 factory;
	private final int typeId;

	/** A native of the object it is called on: a method with parCount parameters, or a property (-1). */
	public c_2(int id, int parCount) {
		this(null, 0, null, id, parCount);
	}

	/** A native constructor: factory.a(typeId, scope) makes the object, then native id runs on it with the arguments. */
	public c_2(a_2 factory, int typeId, e proto, int id, int parCount) {
		super(OBJECT_PROTOTYPE);
		this.factory = factory;
		this.typeId = typeId;
		this.id = id;
		this.parCount = parCount;
		if (proto != null) {
			addVar("prototype", proto);
		}
	}

	/** A script function. */
	c_2(Object function) {
		this(-1, 0);
		js = function;
	}

	/** Calls the function: this at stack[sp], the function at sp + 1, argc arguments from sp + 2; the result goes to stack[sp]. */
	public void a(f stack, int sp, int argc) {
		if (js != null && !(js instanceof RhinoBridge.Fn)) {
			RhinoBridge.call(this, stack, sp, argc);
		} else if (factory != null) {
			evalNative(id, stack, sp, argc);
		} else {
			e self = stack.c(sp);
			if (self == null) {
				throw new i("native " + id + " called without an object");
			}
			self.evalNative(id, stack, sp, argc);
		}
	}

	public void call(f stack, int sp, int argc) {
		a(stack, sp, argc);
	}

	public void invoke(f stack, int sp, int argc) {
		a(stack, sp, argc);
	}

	public void evalNative(int id, f stack, int sp, int parCount) {
		if (factory != null && id == this.id) {
			e made = factory.a(typeId, stack.c(sp));
			stack.a(sp, made);
			made.evalNative(id, stack, sp, parCount);
			if (!(stack.e(sp) instanceof e)) {
				stack.a(sp, made);
			}
		} else {
			super.evalNative(id, stack, sp, parCount);
		}
	}

	boolean isProperty() {
		return parCount == -1 && factory == null;
	}
}
