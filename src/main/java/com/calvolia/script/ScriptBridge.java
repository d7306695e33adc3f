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

/**
 * Static entry points between native code and the script engine. The engine handler and the
 * loading/running flags are shared by all callers, and reset clears the flags.
 */
public class ScriptBridge {

	static ResultHandler engine;
    public static CommandProcessor runtime;
	
	private static Object pendingResult = null;
	public static boolean loading = false;
	public static boolean running = false;

    public static Object createNativeCall(Object param1, Object param2, int param3, Object param4) {
        if (PlatformUtil.isOnMainThread()) {
            return ScriptHelper.dispatchEvent(param1, param2, param3, param4);
        }
        return ScriptHelper.dispatchEvent(param1, param2, param3, param4);
    }
    
    
    public static Object createResult() {
        return new DownloadRequest();
    }
    
    public static Object createWindowEnv(Object param1, Object param2, Object param3) {
        return new WindowObject((com.a.b.b.e) param1, param2, param3);
    }
    
    public static Object createBinding(Object param1, String param2) {
        return new ApplicationObject(param1, param2);
    }
    
    /**
     * The holder helpers accept only a DownloadRequest. For any other object the getters return
     * null or false and the setters do nothing.
     */
    public static String getDisplayName(Object param1) {
        if (param1 instanceof DownloadRequest) return ((DownloadRequest) param1).getText();
        return null;
    }
    
    public static String getDownloadUrl(Object param1) {
        if (param1 instanceof DownloadRequest) return ((DownloadRequest) param1).getUrl();
        return null;
    }
    
    public static void setHolderStatus(Object param1, int param2) {
        if (param1 instanceof DownloadRequest) ((DownloadRequest) param1).setStatus(param2);
    }
    
    public static void setHolderTimeout(Object param1, long param2) {
        if (param1 instanceof DownloadRequest) ((DownloadRequest) param1).setEndTime(param2);
    }
    
    public static boolean isHolderReady(Object param1) {
        if (param1 instanceof DownloadRequest) return ((DownloadRequest) param1).isReady();
        return false;
    }
    
    /**
     * The thread is started only when param5 is true; otherwise this call has no effect.
     */
    public static void startThread(Object param1, Object param2, int param3, Object param4, boolean param5) {
        if (param5) new DispatchThread(param1, param2, param3, param4).start();
    }
    
    public static void start(Object param1, String[] param2) {
        if (param2 != null) ScriptHelper.setStrings((ApplicationObject) param1, param2);
    }
    
    /**
     * param2 is read in the order key, start time, end time, path, value. Both times go through
     * Long.parseLong, so non-numeric text throws NumberFormatException.
     */
    public static void update(Object param1, String[] param2, boolean param3) {
        if (!(param1 instanceof DownloadRequest) || param2 == null || param2.length <= 0) return;
        DownloadRequest dr = (DownloadRequest) param1;
        dr.setKey(param2[0]);
        dr.setStartTime(Long.parseLong(param2[1]));
        dr.setEndTime(Long.parseLong(param2[2]));
        dr.setPath(param2[3]);
        dr.setValue(param2[4]);
        // The finished flag is only ever set to true here; a false param3 leaves the earlier value
        // in place.
        if (param3) dr.setFinished(param3);
    }
    
    public static void postServerMessage(String param1, Object param2) {
        ServerMsgObject msgObj = new ServerMsgObject((com.a.b.b.e) param2);
        MscLogger.logAtLevel("servermsg", param1, "I");
        // For the app with id "HYUBP4HMB", the message runs in the top page's script window
        // instead of the new ServerMsgObject.
        if (AppManager.currentApp != null && "HYUBP4HMB".equals(AppManager.currentApp.appId)) {
            runAsync(param1, AppManager.currentApp.topPage().handle);
        } else {
            runAsync(param1, msgObj);
        }
    }
    
    public static void cacheScript(String param1, String param2, Object param3) {
        // Nothing is cached when the target is null or the path is blank. Code read from the path,
        // or passed as blank text, is also dropped.
        if (param3 == null || param1 == null || param1.trim().equals("")) return;
        String code = null;
        if (param2 == null) {
            code = readScriptText(param1);
        } else if (code == null && param2 != null) {
            code = param2;
        }
        if (code == null || code.trim().equals("")) return;
        try {
            String dir = ScreenConfig.appsDataPath + MainApplication.currentAppDir + "/" + ScreenConfig.cacheDir;
            // Slashes and dots become underscores, so "js/app.js" is stored as "js_app_js". Paths
            // that differ only in those characters share one file.
            String fileName = param1.replace("/", "_").replace(".", "_");
            String fullPath = dir + fileName;
            if (!FileUtil.exists(dir)) FileUtil.mkdirs((Object) dir);
            ScriptGlobals.runScriptFile(fullPath, code, (com.a.b.b.e) param3);
            // The memory map and the MSC_JS_FILECACHE row are written only after runScriptFile
            // returns without an exception.
            MscApplication.getJsCache().put(param1, fileName);
            SqliteStore.insertValues("MSC_JS_FILECACHE", AppManager.cacheKeys,
                new String[]{MainApplication.currentAppDir, param1, fileName},
                new byte[0], 0, 0);
        } catch (com.a.b.a.f e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The static flags and pending result are cleared even when param1 is not an
     * ApplicationObject.
     */
    public static void reset(Object param1) {
        loading = false;
        running = false;
        pendingResult = null;
        if (param1 != null && param1 instanceof ApplicationObject) {
            ApplicationObject ao = (ApplicationObject) param1;
            ao.resetRetryCount();
            ao.dispose();
        }
    }

    
    /**
     * Requires setEngine to have run first, because engine starts out null.
     */
    public static Object callEngine(int param1, int param2, Object param3, Object param4) {
        return engine.handle(param1, param2, param3, param4);
    }
    
    public static Object createRequest(Object param1, RequestTask param2) {
        UploadTask task = new UploadTask();
        task.loadTaskData(param1);
        task.request = param2;
        return task;
    }
    
    public static Object createConnection(boolean param1, boolean param2, boolean param3, boolean param4) {
        return new KeyEventObject(param1, param2, param3, param4);
    }
    
    public static void setEngine(ResultHandler param1) {
        engine = param1;
        // One handler serves as both engine and runtime. The assignment compiles only because
        // ResultHandler is also a CommandProcessor.
        runtime = param1;
    }
    
    /**
     * param1 must be a WindowObject or null. onWindowReleased runs in both cases.
     */
    public static void release(Object param1) {
        PlatformUtil.noop((String) null);
        if (param1 != null) ((WindowObject) param1).dispose();
        PlatformUtil.onWindowReleased();
    }
    
    public static boolean hasUnloadHandler(Object param1) {
        return param1 != null ? ((WindowObject) param1).onUnload != null : false;
    }
    
    /**
     * Returns null when the stream cannot be opened or reading fails. Errors are printed, not
     * thrown, and the text is trimmed.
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
                   // The loop ends at the first read that returns 0 or less.
                   while ((len = is.read(buffer)) > 0) {
                       bos.write(buffer, 0, len);
                   }
                   byte[] bom = bos.toByteArray();
                   bos.close();
                   // strip a UTF-8 byte order mark
                   byte[] bom3 = null;
                   // For example, a file of EF BB BF followed by "var a" yields the 5 bytes "var
                   // a".
                   if (bom != null && bom.length >= 3 && bom[0] == (byte) 0xEF
                		&& bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
						bom3 = new byte[bom.length - 3];
						System.arraycopy(bom, 3, bom3, 0, bom3.length);
				   }
				   if (bom3 == null) {
				       bom3 = bom;
				   }
                   result = new String(bom3, "utf-8").trim();
               }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	   IoUtil.close(is);
        }
        return result;
    }
    
    public static Object createCallWrapper(Object param1, Object param2, Object param3) {
        return ScriptHelper.callScriptFunction(param1, param2, param3);
    }
    
    /**
     * Only keys already in the JS cache are run. Each file is run on its own, so one failure does
     * not stop the rest.
     */
    public static Object loadCachedScripts(ArrayList param1, Object param2) {
        if (param2 == null || param1 == null || param1.size() <= 0) return null;
        for (int i = 0; i < param1.size(); i++) {
            String key = (String) param1.get(i);
            if (key == null || key.trim().equals("") || MscApplication.getJsCache().containsKey(key) == false) {
                continue;
            }
            try {
                String basePath = ScreenConfig.appsDataPath + MainApplication.currentAppDir + "/" + ScreenConfig.cacheDir;
                ScriptGlobals.callScript(basePath + (String) MscApplication.getJsCache().get(key), (com.a.b.b.e) param2);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The notify, skin refresh and queue flush happen once, after the loop, even if no key
        // matched.
        ScriptHelper.notifyCommand(param2);
        PlatformUtil.refreshSkin();
        StringUtil.flushQueue();
        return null;
    }
    
    public static void runAsync(String scriptCode, Object page) {
        // A null page or blank script is dropped. Otherwise the script is queued rather than run
        // immediately.
        if (page == null || scriptCode == null || scriptCode.trim().equals("")) return;
        StringUtil.enqueue(new ActionRunnable(scriptCode, page));
    }
    
    public static Object createLoader(Object param1, Object param2, Object param3) {
        return new MapObject((com.a.b.b.e) param1, param2, param3);
    }
    
    public static void registerName(Object param1, String param2) {
        ScriptHelper.setWindowId(param1, param2);
    }
    
    /**
     * Returns null for a null page or blank script, and also when the script throws. Every
     * Throwable is caught, so script errors never reach the caller.
     */
    public static Object executeScript(String script, Object page) {
        Object result = null;
        if (page == null || script == null || script.trim().equals("")) return result;
        
        if (page instanceof WindowObject) {
        	MscLogger.log("dhs", "*************start****************\n" + "Envirment window'id :" + ((WindowObject)page).windowId);
        	MscLogger.log("dhs", "window xmlPath:" + ((BasePage)((WindowObject)page).windowInstance).location);
		}
		// Logs at most the first 20 characters; a 50-character script logs only its first 20.
		MscLogger.log("dhs", "js code:" + script.substring(0, script.length()>20?20:script.length()) + "\n-------execute js start..");
		long start = System.currentTimeMillis();
        try {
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
        
        // The notify, skin refresh and queue flush still run when the script failed.
        ScriptHelper.notifyCommand(page);
        PlatformUtil.refreshSkin();
        long end2 = System.currentTimeMillis(); 
        MscLogger.log("dhs", "repaint use time :" + (end2-end) + "\n*************************************");
        StringUtil.flushQueue();
        return result;
    }
}
