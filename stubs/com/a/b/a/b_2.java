// Stand-in for the embedded script engine's front end (Eval): makes the global object, runs script text, compiles scripts to cache files and runs those, with Mozilla Rhino.
package com.a.b.a;

import com.a.b.b.RhinoBridge;
import com.a.b.b.e;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class b_2 {
	/** A new global object holding the standard script objects. */
	public static e a() {
		return RhinoBridge.global();
	}

	/** Runs src with scope as its scope and gives back the value of its last statement. */
	public static Object a(String src, e scope) {
		return RhinoBridge.run(RhinoBridge.compile(src, "script"), scope);
	}

	/** Compiles src and keeps it in the file cachePath; b runs it later (ScriptBridge.loadCachedScripts). */
	public static void a(String cachePath, String src, e scope) throws f, IOException {
		try {
			RhinoBridge.compile(src, cachePath);
		} catch (RuntimeException x) {
			throw new f(x.getMessage());
		}
		OutputStream out = new FileOutputStream(cachePath);
		try {
			out.write(src.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Runs the script kept in the file cachePath with scope. */
	public static Object b(String cachePath, e scope) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(cachePath);
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		String src = text.toString("UTF-8");
		return RhinoBridge.run(RhinoBridge.compile(src, cachePath), scope);
	}
}
