/*
 * Maps a numeric code to a factory call in the script, style or adapter layer and returns its
 * result.
 */
package com.calvolia.callback;

import com.calvolia.adapter.dhs.AdapterDHS_Runtime;
import com.calvolia.css.CssUtils;
import com.calvolia.listener.Resolver;
import com.calvolia.script.ScriptBridge;

/**
 * 运行期与桥接层对话的中枢转发器	
 * 
 */
public class ActionDispatcher implements Resolver{
	
	@Override
	public Object process(int code, Object arg0, Object arg1) {
		Object target = null;
		Object store = null;
		// An array arg1 must hold at least two elements, read as target and store; otherwise both
		// stay null.
		if(arg1 instanceof Object[]){
			target = ((Object[])arg1)[0];
			store = ((Object[])arg1)[1];
		}
		switch (code) {
		case 101:
			return ScriptBridge.createWindowEnv(target, arg0, store);
		case 105:
			return ScriptBridge.createLoader(target, arg0, store);
		case 106:
			return CssUtils.createSheet(null, arg0, arg1);
		case 107:
			return AdapterDHS_Runtime.createDHS_WebviewWindow(target, arg0, store);
		}
		return null;
	}

}
