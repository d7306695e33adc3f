// Stand-in for the embedded script engine's array class (JsArray): a script array and the native call frame, run by Mozilla Rhino.
package com.a.b.b;

import org.mozilla.javascript.Undefined;

public class f extends e {
	/** length is a property: read through 56, written through 57. */
	private static final e ARRAY_PROTOTYPE = new e(OBJECT_PROTOTYPE).addNative("length", 56, -1);

	/** Set by a native to end the running script once it returns. */
	public boolean a;

	private Object[] items = new Object[8];
	private int size;

	public f() {
		super(ARRAY_PROTOTYPE);
	}

	public void evalNative(int id, f stack, int sp, int parCount) {
		switch (id) {
		case 56:
			stack.a(sp, size);
			break;
		case 57:
			setSize(stack.b(sp));
			break;
		default:
			super.evalNative(id, stack, sp, parCount);
		}
	}

	public void vmSetOperation(f stack, int keyIdx, int valueIdx) {
		if (stack.h(keyIdx)) {
			a(stack.b(keyIdx), stack.raw(valueIdx));
		} else {
			super.vmSetOperation(stack, keyIdx, valueIdx);
		}
	}

	/** The number of elements. */
	public int a() {
		return size;
	}

	public int length() {
		return size;
	}

	public int size() {
		return size;
	}

	public void a(int i, Object v) {
		if (i < 0) {
			return;
		}
		if (i >= size) {
			setSize(i + 1);
		}
		items[i] = v;
	}

	public void a(int i, boolean v) {
		a(i, (Object) Boolean.valueOf(v));
	}

	public void a(int i, double v) {
		a(i, (Object) Double.valueOf(v));
	}

	public void put(int i, Object v) {
		a(i, v);
	}

	public void put(int i, boolean v) {
		a(i, v);
	}

	public void put(int i, double v) {
		a(i, v);
	}

	public void set(int i, Object v) {
		a(i, v);
	}

	public void set(int i, boolean v) {
		a(i, v);
	}

	public void set(int i, double v) {
		a(i, v);
	}

	/** Copies the elements into arr, as strings when arr is a String[]. */
	public void a(Object[] arr) {
		for (int i = 0; i < arr.length && i < size; i++) {
			arr[i] = arr instanceof String[] ? f(i) : e(i);
		}
	}

	/** The element as a script string ("undefined", "null", "3" ...). */
	public String f(int i) {
		Object v = raw(i);
		return v instanceof String ? (String) v : RhinoBridge.string(v);
	}

	public String getString(int i) {
		return f(i);
	}

	/** The element as a Java value; null for null and undefined. */
	public Object e(int i) {
		Object v = raw(i);
		return v == Undefined.instance || v == b_2.a ? null : v;
	}

	public Object getObject(int i) {
		return e(i);
	}

	public Object get(int i) {
		return e(i);
	}

	public double d(int i) {
		return RhinoBridge.number(raw(i));
	}

	public double getDouble(int i) {
		return d(i);
	}

	public int b(int i) {
		double d = d(i);
		return Double.isNaN(d) ? 0 : (int) (long) d;
	}

	public int getInt(int i) {
		return b(i);
	}

	public boolean a(int i) {
		return RhinoBridge.bool(raw(i));
	}

	public boolean getBoolean(int i) {
		return a(i);
	}

	/** The element as a script object, null when it is none. */
	public e c(int i) {
		Object v = e(i);
		return v instanceof e ? (e) v : null;
	}

	public boolean h(int i) {
		return raw(i) instanceof Number;
	}

	public boolean i(int i) {
		return e(i) == null;
	}

	Object raw(int i) {
		return i >= 0 && i < size ? items[i] : Undefined.instance;
	}

	private void setSize(int n) {
		if (n < 0) {
			n = 0;
		}
		if (n > items.length) {
			Object[] grown = new Object[Math.max(n, items.length * 2)];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		for (int i = size; i < n; i++) {
			items[i] = Undefined.instance;
		}
		for (int i = n; i < size; i++) {
			items[i] = null;
		}
		size = n;
	}
}
