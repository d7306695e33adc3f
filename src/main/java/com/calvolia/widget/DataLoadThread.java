/*
 * Background thread that runs a page's startup scripts on its script handle and then calls
 * showWindow. In debug mode, or when the current app's mode is 0, it runs pendingMessage if set,
 * then waitingValue or, when that is null, native call 12. In any other mode it first loads the
 * panel's cached scripts and runs pendingMessage only under the cache checks below. An Exception
 * is printed, not rethrown, so showWindow still follows it, and pendingMessage is cleared either
 * way.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.ScriptBridge;

class DataLoadThread extends Thread{
	final BasePage page;

	DataLoadThread(BasePage page) {
		this.page = page;
	}

	@Override
	public void run() {
		try {
			if(PlatformUtil.debugMode || (AppManager.currentApp != null && AppManager.currentApp.getAppMode() == 0)){
				if(page.pendingMessage != null){
					ScriptBridge.executeScript(page.pendingMessage, page.handle);
					if(page.waitingValue != null){
						ScriptBridge.executeScript(page.waitingValue, page.handle);
					}else{
						ScriptBridge.createNativeCall(page.handle, page.handle, 12,null);
					}
				}else if(page.waitingValue != null){
					ScriptBridge.executeScript(page.waitingValue, page.handle);
				}else{
					ScriptBridge.createNativeCall(page.handle, page.handle, 12,null);
				}
			}else{
				ScriptBridge.loadCachedScripts(page.panel.scripts, page.handle);
                if(page.pendingMessage != null){
                	if(!MscApplication.getJsCache().containsKey(page.panel.path)){
                		ScriptBridge.executeScript(page.pendingMessage, page.handle);
                	}
                }
                // Runs only when the jsCache does hold the panel path, the opposite of the check
                // above, and the location also passes isPlainName.
                if (StringUtil.isPlainName(page.location) && page.pendingMessage != null
                		&& MscApplication.getJsCache().containsKey(page.panel.path)) {
                	
                		ScriptBridge.executeScript(page.pendingMessage, page.handle);
                }
                if(page.waitingValue != null){
					ScriptBridge.executeScript(page.waitingValue, page.handle);
				}else{
					ScriptBridge.createNativeCall(page.handle, page.handle, 12,null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			page.pendingMessage = null;
		}
		page.showWindow();
	}
}
