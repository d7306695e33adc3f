// Stand-in for the embedded script engine's script exception (JsException): a value thrown to the script.
package com.a.b.b;

public class i extends RuntimeException {
	final Object value;

	public i(Object value) {
		super(String.valueOf(value));
		this.value = value;
	}
}
