/*
 * Defines a web-view window object whose prototype inherits from WindowObject._PROTOTYPE. The
 * constructor replaces __proto__ with it after the super call, evalNative passes every id to
 * WindowObject, and toString reports "[object WebWindow]".
 */
package com.calvolia.adapter.dhs;

import com.a.b.b.f;
import com.a.b.b.e;
import com.calvolia.script.WindowObject;

public class DHS_WebView extends WindowObject {
	public static final e _PROTOTYPE = new e(
			WindowObject._PROTOTYPE);
	
	public static final int ID_INIT = 460000;
	public static final int ID_URL = 460001;
	public static final int ID_SET_URL = 460002;
	
	public DHS_WebView(e prototype,
			Object windowInstance, Object source) {
		super(prototype, windowInstance, source);
		__proto__ = _PROTOTYPE;
	}

	@Override
	public void evalNative(int id, f args, int beginIndex, int endIndex) {
		super.evalNative(id, args, beginIndex, endIndex);
	}
	
	@Override
	public String toString() {
		return "[object WebWindow]";
	}
}
