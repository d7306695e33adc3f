// Stand-in for the embedded script engine's system object factory (JsSystem) and its script null value.
package com.a.b.b;

public class b_2 implements a_2 {
	/** The script value null. */
	public static final Object a = new Object() {
		public String toString() {
			return "null";
		}
	};

	/** A type no subclass knows makes a plain object. */
	public e a(int typeId, e thisArg) {
		return new e(e.OBJECT_PROTOTYPE);
	}
}
