/*
 * Acts as a plugin that lets page script reach the native page engine by action name. The "dhs"
 * action parses the first parameter's numbered JSON-like text into an array, builds a "script:"
 * call from it, and runs that call against the named page or the current page. The result comes
 * back as a quoted, escaped string. "showwindow" builds a request from the parsed path and target
 * and opens it through ScriptBridge, and "closeWindow" sends a command for the current frame. Both
 * return retStr, which only "dhs" updates.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.app.AppManager;
import com.calvolia.listener.BackProcessor;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.WindowObject;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.UiManager;

import io.dcloud.core.FeatureHandler;
import io.dcloud.core.PageView;
import io.dcloud.core.PluginRegistry;

public class WebViewMode_FeatureImpl implements PluginRegistry {
	/**
	 * Starts as two single quotes and changes only on synchronous "dhs" calls.
	 */
	public String retStr = "''";
	
	@Override
	public void init(FeatureHandler featureHandler, String feature) {
		
	}
	@Override
	public String execute(PageView pageView,String action, String[] params) {
		if ("dhs".equals(action)) {				
			final String[] parsed = jsonToString(params[0]);			
			final String script = stringToScript(parsed);			
			boolean isDg = PlatformUtil.isOnMainThread();			
			// Only an alert script requested on the main thread is deferred with runLater. Its
			// result is discarded, and the reply carries whatever retStr held from an earlier
			// call.
			if (isDg && script.startsWith("script:alert")){
				StringUtil.runLater(new Runnable(){
				@Override
				public void run(){		
						//异步处理
						excuteDHS(parsed, script);
					}
				});				
			}
			else{
				//同步处理
				retStr = excuteDHS(parsed, script);
			}
			
			// Example: a result of ab"c returns as "ab\"c" inside double quotes; a null result
			// becomes the text null inside quotes.
			return "\"" + escapeScriptString(retStr)+ "\"";
		}
		if ("showwindow".equals(action)){			
			showWindow(jsonToString(params[0]));
		}
		if ("closeWindow".equals(action)){
			ScriptBridge.runtime.processCmd(null, (byte) 58,UiManager.getCurrentFrame());
		}
		// "showwindow" and "closeWindow" reach this point and return the last "dhs" result without
		// quoting.
		return retStr;
	}
	@Override
	public void dispose(String feature) {
		
	}
	
	/**
	 * 参数处理<json转换成数据></>
	 * @param jsonString
	 */
	private String[] jsonToString(String jsonString ) {
		// Splits only at commas followed by a quoted number and a colon, so commas inside values
		// survive. Example: {"0":"main","1":"go"} splits into {"0":"main" and "1":"go"}.
		String strs[] = jsonString.split(",(?=\\s*\"\\d+\"\\s*:)");		
		String[] retParams = new String[strs.length];
		
		for (int i = 0; i < strs.length; i ++) {
			String[] tmps = strs[i].split("\"");
			// Pieces before the first all-digit piece are skipped, and that piece becomes the
			// index. Each later piece other than a colon or a brace is stored at that index, and
			// the last one wins. Indices must be smaller than the number of split parts, and any
			// index with no entry stays null.
			int paramIndex = -1;
			for(int j = 0; j < tmps.length; j ++) {				
				if("".equals(tmps[j])) {
					continue;
				}
				if (paramIndex == -1 && tmps[j].matches("\\d+")) {					
					paramIndex = new Integer(tmps[j]);				
				}
				else if (":".equals(tmps[j])||paramIndex == -1) {
					continue;
				}
				else if ("{".equals(tmps[j])||"}".equals(tmps[j])) {
					continue;
				}
				else
				{
					retParams[paramIndex] = tmps[j];
				}				
			}	
			
		}		
		return retParams;
	}	
	
	private void showWindow(String[] params) {
		MscLogger.log("showWindow", "window path:" + params);	
		// Removes itself on its first call, so one showWindow unlocks events once.
		PlatformUtil.registerHandler("showWindow", new BackProcessor(){		           
	         @Override
	         public Object processBack(Object src){
	        	 if(src != null){
	        		 MscLogger.logDebug("dhs_window ID_SHOW_WINDOW:" + ((WindowObject)src).windowId);
	        	 }
	     		 PlatformUtil.removeHandler("showWindow");

		         LockEventManager.setLockEvent(false);  
		         
	       return null;
	      }
	    });
		BaseRequest request = null;
		int taskType;

		// A path becomes a named RequestTask with taskType 1. Anything else becomes a simple task
		// with taskType 0, which locks events until the registered handler clears the lock.
		if (StringUtil.isPath(params[0])) {
			RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
			task.setName((String) params[0]);
			request = task;

			taskType = 1;
		} else {
			request = RequestFactory.createSimpleTask(params[0],
					SettingsStore.accountAlias);

			taskType = 0;
		}

		if (taskType == 0) {		
			LockEventManager.setLockEvent(true);
			
		}
		request.setCancelled(true);
		// Needs at least two parsed entries: entry 0 is the path or source and entry 1 is the
		// target.
		request.setTarget(params[1]);
		
		ScriptBridge.runtime.processHref(request);
	}
	
	
		/**
		 * Example: ["page","fn","a","b"] gives script:fn("a","b"); and ["page","fn"] gives
		 * script:fn();. Entry 0 is never used, and a one-entry array yields only "script:".
		 */
		private  String stringToScript(String[] params) {
			StringBuffer scriptString = new StringBuffer("script:");	
			// 对script格式进行处理
			for (int i = 1; i < params.length; i ++) {
				if(i == 1) {
					scriptString.append(params[i]).append(params.length == 2 ? "();" : "(");
					continue;
				}
				if (i > 2) {
					scriptString.append(",");
				}
				scriptString.append("\"");
				scriptString.append(escapeScriptString(params[i]));
				scriptString.append("\"");
				if (i == params.length - 1) {
					scriptString.append(");");
				}
			}
			return scriptString.toString();

		}

		/**
		 * Escapes backslash, both quote kinds, CR, LF and the two Unicode line separators so the
		 * value fits inside a quoted script literal; null is returned unchanged.
		 */
		private static String escapeScriptString(String value) {
			if (value == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder(value.length());
			for (int k = 0; k < value.length(); k ++) {
				char c = value.charAt(k);
				switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c); break;
				}
			}
			return sb.toString();
		}
	
	
	/**
	 * With a current app, parsed[0] names the page, and an unknown name falls back to the current
	 * page. Without one, the script goes to the current frame through processAction. A blank
	 * script leaves the result empty.
	 */
	final String excuteDHS(String[] parsed,String script){
		String pRetStr = "";
		if (AppManager.currentApp != null) {
			BasePage dhPage = AppManager.currentApp.findPage(parsed[0]);
			
			if(dhPage == null){
				dhPage = AppManager.currentApp.currentPage();
			}
			
			if(script != null){
				script = script.trim();
				if(!script.equals(""))
					pRetStr = dhPage.queryValue(script);
			}
		} else {
			pRetStr = processAction(script);
		}	
		return pRetStr;

	}
	
	protected String processAction(String sentenceString) {
		MscLogger.logDebug("Msccore.parserAction:---" + sentenceString);
		
		String retValue = "";
		if(sentenceString != null){
			// Input that is only whitespace returns an empty string without querying the frame.
			sentenceString = sentenceString.trim();
			if(!sentenceString.equals(""))
				retValue = UiManager.getCurrentFrame().queryValue(sentenceString);
		}
		
		return retValue;
	}

}
