// Stand-in for the embedded script engine's object factory interface (JsObjectFactory) that native constructors call.
package com.a.b.b;

public interface a_2 {
	/** Makes the native object of typeId; thisArg is the scope the constructor was called in. */
	e a(int typeId, e thisArg);
}
