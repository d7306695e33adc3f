package com.calvolia.adapter.dhs;

import com.script.engine.core.ScriptArgs;
import com.script.engine.core.ScriptObject;
import com.calvolia.script.WebWindow;

public class DHS_WebView extends WebWindow {
	public static final ScriptObject _PROTOTYPE = new ScriptObject(
			WebWindow._PROTOTYPE);
	
	public static final int ID_INIT = 460000;
	public static final int ID_URL = 460001;
	public static final int ID_SET_URL = 460002;
	
	public DHS_WebView(ScriptObject prototype,
			Object windowInstance, Object source) {
		super(prototype, windowInstance, source);
		__proto__ = _PROTOTYPE;
	}

	@Override
	public void evalNative(int id, ScriptArgs args, int beginIndex, int endIndex) {
		super.evalNative(id, args, beginIndex, endIndex);
	}
	
	@Override
	public String toString() {
		return "[object WebWindow]";
	}
}
