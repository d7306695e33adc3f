/*
 * Exposes two script-callable natives, checkUpdate and getInstallPackage, which read a URL
 * argument and hand it to the runtime command processor. Any other id falls through to the global
 * scope object.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;

/**
 * App自动升级操作
 */
public class AppUpdateObject extends e {
	/** checkUpdate方法 */
	protected static final int ID_CHECK_UPDATE 	= 210001;
	/** getInstallPackage方法 */
	protected static final int ID_GET_INSTALL_PACKAGE 	= 210002;
		
	/** 原型对象 */
	public static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("checkUpdate", ID_CHECK_UPDATE, 1)
		.addNative("getInstallPackage", ID_GET_INSTALL_PACKAGE, 2)
		;
	
	public AppUpdateObject(e obj) {
		super(obj);
		scopeChain = ScriptGlobals.getGlobals();
	}
	
	public void evalNative(int name, f param, int jsIndex, int argc) {
		
		switch(name){
		case ID_CHECK_UPDATE:	//获取软件升级地址
			String url = param.f(jsIndex+2);
			ScriptBridge.runtime.processCmd(null, (byte) 34, url);	
			break;
		case ID_GET_INSTALL_PACKAGE://获取软件更新包进行安装
			// Script arguments start at jsIndex+2, so the optional second one sits at jsIndex+3.
			// It defaults to the text "false" when only one argument is passed.
			String flag = argc>1?param.f(jsIndex+3):"false";
			String content[] = new String[2];
			content[0] = param.f(jsIndex+2);//地址
			content[1] = flag;
			ScriptBridge.runtime.processCmd(null, (byte) 35, content);
			break;
		default:
			// Unknown ids go to the global scope set in the constructor, not to the superclass.
			scopeChain.evalNative(name, param, jsIndex, argc);
			break;
		}
	}
}
