// Stand-in for the embedded script engine's compiler exception (CompilerException): a script that does not compile.
package com.a.b.a;

public class f extends Exception {
	public f(String message) {
		super(message);
	}
}
