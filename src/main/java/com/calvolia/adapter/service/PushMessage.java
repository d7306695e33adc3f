package com.calvolia.adapter.service;

import com.a.b.b.e;
import com.calvolia.app.AppManager;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.ServerMsgObject;

/**
 * Only the most recently constructed message is kept: each constructor replaces the static
 * instance, and removeMessage clears it.
 */
public class PushMessage {
	private String msgId;
	private String msgType;
	private String msgScript;
	private String msgCatalog;
	
	private static PushMessage instance;
	
	public PushMessage(String type,String catalog,String id,String script){
		instance = this;
		setPara(type,catalog,id,script);
	}
	
	public static PushMessage getMessage(){
		return instance;
	}
	
	public static void removeMessage(){
		instance = null;
	}
	
	/**
	 * Runs the script in the current app, in the scope a server message's script gets. A null or
	 * empty script returns null without running anything.
	 */
	public Object execute(){
		return (msgScript != null && !msgScript.equals("")) ? ScriptBridge.executeScript(msgScript, new ServerMsgObject((e) AppManager.currentApp.dataLoader)) : null;	
	}
	
	public void setPara(String type,String catalog,String id,String script){
		msgId = id;
		msgType = type;
		msgScript = script;
		msgCatalog = catalog;
	}
}
