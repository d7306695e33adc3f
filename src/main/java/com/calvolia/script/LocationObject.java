/*
 * Models a script location object tied to an owner. Reading href asks the runtime for the owner's
 * source with code 30. Writing href builds a request for the new URL, and refresh reloads the
 * current address. Both navigations build their request under SettingsStore.accountAlias and hand
 * it to ScriptBridge.runtime.processHref.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.settings.SettingsStore;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;

public class LocationObject extends e {
	
	private static final int PROTOTYPE_ID = 60001;

    public static final e locationPrototype = new e(e.OBJECT_PROTOTYPE)
	.addNative("href", PROTOTYPE_ID, -1)
	.addNative("refresh", PROTOTYPE_ID+2, 0);
	
	public LocationObject(Object owner) { 
		super(locationPrototype);
		this.owner = owner;
	}
	
	Object owner;

	public void evalNative(int funcId ,f stack, int bp, int stackSize) {
		switch ( funcId){
		case PROTOTYPE_ID:
			stack.a(bp, ScriptBridge.runtime.processSrc(
					(byte) 30, owner,
					null, this, null));
			break;
		// When StringUtil.isEmpty rejects the URL, nothing happens. Special URLs get a RequestTask
		// with caching off and the URL as its name; others get a simple task built from the URL.
		case PROTOTYPE_ID  + 1: 
			BaseRequest req;
			String url = stack.f( bp);
			if(!StringUtil.isEmpty(url)){
	
				
				if (StringUtil.isSpecialUrl(url)) {
					RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
					task.setCacheEnabled(false);
					task.setName(url);
					req = task;
				} else {
					req = RequestFactory.createSimpleTask(url, SettingsStore.accountAlias);
				}
				req.setCancelled(true);
				ScriptBridge.runtime.processHref( req);
			}
			
			break;
		// Refresh reuses the href read's processSrc call to name a task targeting _self with
		// retryCount 1. The String cast throws if processSrc returns another type. It also
		// registers a RefreshHandler under refresh before submitting the task.
		case PROTOTYPE_ID  + 2: 
			RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
			task.setTarget("_self");
			task.setName((String) ScriptBridge.runtime.processSrc((byte) 30, owner,
					null, this, null));
			task.retryCount = 1;
			PlatformUtil.callRegistered( "refresh", new RefreshHandler(this));
			ScriptBridge.runtime.processHref( task);
			break;
		default:
			super.evalNative( funcId, stack, bp, stackSize);
		}
	}
	
	public String toString() {
		return "[object Location]";
	}

}
