/*
 * Static entry points that let the host side create script objects (windows, applications,
 * download and upload holders, key events) and run script code against a scope. Code runs in two
 * ways: executeScript runs it at once, then notifies the scope, refreshes the skin and flushes the
 * StringUtil queue, while runAsync only enqueues an ActionRunnable on that queue. cacheScript runs
 * a script file and records its file name in the in-memory JS cache and the MSC_JS_FILECACHE
 * table, and loadCachedScripts later runs those files against a scope. setEngine must run before
 * callEngine or any use of runtime, because both static fields start out null.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.callback.MainApplication;
import com.calvolia.callback.ResultHandler;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.CommandProcessor;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.BasePage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ScriptBridge {

	/**
	 * Set together with runtime by setEngine, so both always hold the same handler once it has
	 * run.
	 */
	static ResultHandler engine;
    public static CommandProcessor runtime;
	
	private static Object pendingResult = null;
	/**
	 * reset puts both flags back to false.
	 */
	public static boolean loading = false;
	public static boolean running = false;

    public static Object createNativeCall(Object handle, Object info, int eventCode, Object value) {
        if (PlatformUtil.isOnMainThread()) {
            return ScriptHelper.dispatchEvent(handle, info, eventCode, value);
        }
        return ScriptHelper.dispatchEvent(handle, info, eventCode, value);
    }
    
    
    /**
     * Returns a new DownloadRequest, the only holder type the accessors below act on.
     */
    public static Object createResult() {
        return new DownloadRequest();
    }
    
    public static Object createWindowEnv(Object parent, Object windowInstance, Object opener) {
        return new WindowObject((com.a.b.b.e) parent, windowInstance, opener);
    }
    
    public static Object createBinding(Object context, String appId) {
        return new ApplicationObject(context, appId);
    }
    
    /**
     * Each holder accessor checks the type first, so a holder that is not a DownloadRequest,
     * including null, gives null, false or no change instead of a ClassCastException.
     */
    public static String getDisplayName(Object holder) {
        if (holder instanceof DownloadRequest) return ((DownloadRequest) holder).getText();
        return null;
    }
    
    public static String getDownloadUrl(Object holder) {
        if (holder instanceof DownloadRequest) return ((DownloadRequest) holder).getUrl();
        return null;
    }
    
    public static void setHolderStatus(Object holder, int status) {
        if (holder instanceof DownloadRequest) ((DownloadRequest) holder).setStatus(status);
    }
    
    public static void setHolderTimeout(Object holder, long endTime) {
        if (holder instanceof DownloadRequest) ((DownloadRequest) holder).setEndTime(endTime);
    }
    
    public static boolean isHolderReady(Object holder) {
        if (holder instanceof DownloadRequest) return ((DownloadRequest) holder).isReady();
        return false;
    }
    
    /**
     * The thread is started only when start is true; otherwise this call has no effect.
     */
    public static void startThread(Object script, Object component, int type, Object taskId, boolean start) {
        if (start) new DispatchThread(script, component, type, taskId).start();
    }
    
    public static void start(Object app, String[] strings) {
        // The cast only runs when strings is non-null; in that case app must be an
        // ApplicationObject or ClassCastException is thrown.
        if (strings != null) ScriptHelper.setStrings((ApplicationObject) app, strings);
    }
    
    /**
     * values is read in the order key, start time, end time, path, value. Both times go through
     * Long.parseLong, so non-numeric text throws NumberFormatException.
     */
    public static void update(Object holder, String[] values, boolean finished) {
        // Returns quietly on a wrong holder type or on null or empty values. A non-empty array is
        // then read at indexes 0 through 4, so it needs at least five entries.
        if (!(holder instanceof DownloadRequest) || values == null || values.length <= 0) return;
        DownloadRequest dr = (DownloadRequest) holder;
        dr.setKey(values[0]);
        dr.setStartTime(Long.parseLong(values[1]));
        dr.setEndTime(Long.parseLong(values[2]));
        dr.setPath(values[3]);
        dr.setValue(values[4]);
        // The finished flag is only ever set to true here; a false finished leaves the earlier value
        // in place.
        if (finished) dr.setFinished(finished);
    }
    
    /**
     * A new ServerMsgObject is built from parent on every call. The script is not run here: it
     * goes to runAsync, which only enqueues it.
     */
    public static void postServerMessage(String script, Object parent) {
        ServerMsgObject msgObj = new ServerMsgObject((com.a.b.b.e) parent);
        MscLogger.logAtLevel("servermsg", script, "I");
        // For the app with id "HYUBP4HMB", the message runs in the top page's script window
        // instead of the new ServerMsgObject.
        if (AppManager.currentApp != null && "HYUBP4HMB".equals(AppManager.currentApp.appId)) {
            runAsync(script, AppManager.currentApp.topPage().handle);
        } else {
            runAsync(script, msgObj);
        }
    }
    
    public static void cacheScript(String path, String text, Object scope) {
        if (scope == null || path == null || path.trim().equals("")) return;
        String code = null;
        // Text from the caller wins, and only null text makes the source come from readScriptText.
        // A blank or unreadable result then ends the call at the next check.
        if (text == null) {
            code = readScriptText(path);
        } else if (code == null && text != null) {
            code = text;
        }
        if (code == null || code.trim().equals("")) return;
        try {
            String dir = ScreenConfig.appsDataPath + MainApplication.currentAppDir + "/" + ScreenConfig.cacheDir;
            // Slashes and dots both become underscores, so "js/app.main.js" is stored as
            // "js_app_main_js". Two paths that differ only in those characters map to the same
            // file.
            String fileName = path.replace("/", "_").replace(".", "_");
            String fullPath = dir + fileName;
            if (!FileUtil.exists(dir)) FileUtil.mkdirs(dir);
            // The cache map and the table row are written only if runScriptFile returns without
            // throwing.
            ScriptGlobals.runScriptFile(fullPath, code, (com.a.b.b.e) scope);
            // The map is keyed by the original path and keeps only the file name.
            // loadCachedScripts rebuilds the full path from the current app's cache directory.
            MscApplication.getJsCache().put(path, fileName);
            // The row holds the app directory, the original path and the file name, with
            // AppManager.cacheKeys as the key list and an empty byte array.
            SqliteStore.insertValues("MSC_JS_FILECACHE", AppManager.cacheKeys,
                new String[]{MainApplication.currentAppDir, path, fileName},
                new byte[0], 0, 0);
        } catch (com.a.b.a.f e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The static flags and pending result are cleared even when app is not an
     * ApplicationObject.
     */
    public static void reset(Object app) {
        loading = false;
        running = false;
        pendingResult = null;
        if (app != null && app instanceof ApplicationObject) {
            ApplicationObject ao = (ApplicationObject) app;
            ao.resetRetryCount();
            ao.dispose();
        }
    }

    
    public static Object callEngine(int param1, int param2, Object param3, Object param4) {
        // Passes the four values straight to the handler from setEngine. Calling this before
        // setEngine throws NullPointerException.
        return engine.handle(param1, param2, param3, param4);
    }
    
    public static Object createRequest(Object taskData, RequestTask request) {
        UploadTask task = new UploadTask();
        task.loadTaskData(taskData);
        task.request = request;
        return task;
    }
    
    public static Object createConnection(boolean altKey, boolean ctrlKey, boolean shiftKey, boolean metaKey) {
        return new KeyEventObject(altKey, ctrlKey, shiftKey, metaKey);
    }
    
    public static void setEngine(ResultHandler handler) {
        // The same object goes into runtime, so ResultHandler must be assignable to
        // CommandProcessor for this to compile.
        engine = handler;
        runtime = handler;
    }
    
    /**
     * window must be a WindowObject or null. onWindowReleased runs in both cases.
     */
    public static void release(Object window) {
        PlatformUtil.noop((String) null);
        if (window != null) ((WindowObject) window).dispose();
        PlatformUtil.onWindowReleased();
    }
    
    public static boolean hasUnloadHandler(Object window) {
        // Null reports false. Any other object that is not a WindowObject throws
        // ClassCastException.
        return window != null ? ((WindowObject) window).onUnload != null : false;
    }
    
    /**
     * Reads the file under the current app's root into memory, drops a leading UTF-8 byte order
     * mark, decodes it as UTF-8 and trims it. Returns null when no stream is opened or when any
     * exception occurs; the exception is printed, not thrown.
     */
    public static String readScriptText(String path) {
        InputStream is = null;
        String result = null;
        try {
        	   String fullPath = AppManager.currentApp.getAppRoot() + path;
               is = AppManager.currentApp.getFileInputStream(fullPath);
               if (is != null) {
                   ByteArrayOutputStream bos = new ByteArrayOutputStream();
                   byte[] buffer = new byte[10240];
                   int len = 0;
                   while ((len = is.read(buffer)) > 0) {
                       bos.write(buffer, 0, len);
                   }
                   byte[] data = bos.toByteArray();
                   bos.close();
                   // strip a UTF-8 byte order mark
                   byte[] content = null;
                   // For example, a 10-byte file that starts EF BB BF gives a 7-byte copy taken
                   // from index 3. Without the mark, data is used unchanged.
                   if (data != null && data.length >= 3 && data[0] == (byte) 0xEF
                		&& data[1] == (byte) 0xBB && data[2] == (byte) 0xBF) {
						content = new byte[data.length - 3];
						System.arraycopy(data, 3, content, 0, content.length);
				   }
				   if (content == null) {
				       content = data;
				   }
                   result = new String(content, "utf-8").trim();
               }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	   // The stream is closed in every case, including when reading throws.
        	   IoUtil.close(is);
        }
        return result;
    }
    
    public static Object createCallWrapper(Object handle, Object doc, Object object) {
        return ScriptHelper.callScriptFunction(handle, doc, object);
    }
    
    /**
     * Runs each key's cached file against scope in list order. Null or blank keys and keys missing
     * from the JS cache are skipped, and a failing script is printed without stopping the rest.
     * The method always returns null.
     */
    public static Object loadCachedScripts(ArrayList keys, Object scope) {
        if (scope == null || keys == null || keys.size() <= 0) return null;
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);
            if (key == null || key.trim().equals("") || MscApplication.getJsCache().containsKey(key) == false) {
                continue;
            }
            try {
                String basePath = ScreenConfig.appsDataPath + MainApplication.currentAppDir + "/" + ScreenConfig.cacheDir;
                ScriptGlobals.callScript(basePath + (String) MscApplication.getJsCache().get(key), (com.a.b.b.e) scope);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The notify, skin refresh and queue flush run once after all the scripts, the same
        // closing steps executeScript takes after a single script.
        ScriptHelper.notifyCommand(scope);
        PlatformUtil.refreshSkin();
        StringUtil.flushQueue();
        return null;
    }
    
    public static void runAsync(String scriptCode, Object page) {
        // Null or blank code and a null page are dropped silently. Otherwise an ActionRunnable is
        // only enqueued and nothing is returned.
        if (page == null || scriptCode == null || scriptCode.trim().equals("")) return;
        StringUtil.enqueue(new ActionRunnable(scriptCode, page));
    }
    
    public static Object createLoader(Object application, Object view, Object extra) {
        return new MapObject((com.a.b.b.e) application, view, extra);
    }
    
    public static void registerName(Object doc, String windowId) {
        ScriptHelper.setWindowId(doc, windowId);
    }
    
    /**
     * Runs the script synchronously against page and returns its result. It returns null when the
     * inputs are blank or when execution throws, and every throwable is caught and printed.
     */
    public static Object executeScript(String script, Object page) {
        Object result = null;
        if (page == null || script == null || script.trim().equals("")) return result;
        
        if (page instanceof WindowObject) {
        	MscLogger.log("dhs", "*************start****************\n" + "Envirment window'id :" + ((WindowObject)page).windowId);
        	// windowInstance is cast to BasePage for logging, so a WindowObject with another
        	// instance type throws ClassCastException here, before the script runs.
        	MscLogger.log("dhs", "window xmlPath:" + ((BasePage)((WindowObject)page).windowInstance).location);
		}
		// Only the first 20 characters are logged; a 50-character script logs characters 0 through
		// 19, and a shorter one is logged whole.
		MscLogger.log("dhs", "js code:" + script.substring(0, script.length()>20?20:script.length()) + "\n-------execute js start..");
		long start = System.currentTimeMillis();
        try {
            // The code goes through stripScriptPrefix first. A page that is not the scope type
            // fails the cast, which is caught below and leaves result null.
            result = ScriptGlobals.runScript(ScriptHelper.stripScriptPrefix(script), (com.a.b.b.e) page);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e1) {
        	e1.printStackTrace();
        	MscLogger.log("dhs", "execute js Throwable" + e1.getMessage());
		}
        MscLogger.log("dhs", "-------execute js over..");
		long end = System.currentTimeMillis();
		MscLogger.log("dhs", "jsexce use time :" + (end-start));
        
        // These steps run even when the script failed, so the page is still notified and
        // repainted.
        ScriptHelper.notifyCommand(page);
        PlatformUtil.refreshSkin();
        // end2 minus end times notifyCommand and refreshSkin together; the flush after it is not
        // timed.
        long end2 = System.currentTimeMillis(); 
        MscLogger.log("dhs", "repaint use time :" + (end2-end) + "\n*************************************");
        StringUtil.flushQueue();
        return result;
    }
}
