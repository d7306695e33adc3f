/*
 * Script object for a server message. It exposes an eventCode number and a getInstallPackage call
 * that forwards a URL to the runtime command processor. The constructor binds the application and
 * msc variables and gives the object a fresh global scope.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;

/**
 * 服务器消息
 */
public class ServerMsgObject extends e {

	/** 原型对象 */
	public static final e PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
			.addNative("eventCode", 200002, -1)
			.addNative("getInstallPackage", 200004, 1)
			;
	/** 事件编号 */
	int eventCode = -1;

	public ServerMsgObject(e msc) {
		super(PROTOTYPE);
		addVar("application", msc);
		addVar("msc", SystemApi.getInstance());
		scopeChain = ScriptGlobals.createGlobals();
	}

	public void evalNative(int name, f param, int jsIndex, int argc) {
		switch (name) {
		case 200002:
			// Reads -1 until id 200003 stores a value.
			param.a(jsIndex, eventCode);
			break;
		case 200003:
			eventCode = param.b(jsIndex);
			break;
		case 200004:{//获取软件更新包进行安装
			String url = param.f(jsIndex+2);
			ScriptBridge.runtime.processCmd(null, (byte) 35, url);
		}
			break;
		default:
			super.evalNative(name, param, jsIndex, argc);
		}
	}

	/** 获得对象字符串表达形式 */
	public String toString() {
		return "[object " + "servermsg" + "]";
	}
}
