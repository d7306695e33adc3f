/*
 * Dispatches named download commands to the DownloadManager held in core and returns a result
 * where the command yields one, else an empty string. The constructor stores itself as the static
 * instance that getInstance returns. initCore must run before handleCommand, because most commands
 * dereference core. The downloading flag, raised by stardown and cleared by stopapp, decides
 * whether stopping pauses the tasks.
 */
package com.calvolia.download;

import com.calvolia.callback.BaseManager;
import com.calvolia.callback.ResultHandler;
import com.calvolia.service.ServiceLocator;
import com.calvolia.settings.SettingsStore;

/**
 * <strong>DownloadCommandManager</strong> - 下载管理命令的入口，把命令转交给DownloadManager处理
 */
public class DownloadCommandManager extends BaseManager {

    /**
     * Stays null until a constructor runs; each new instance replaces it, so getInstance returns
     * the latest one.
     */
    static DownloadCommandManager instance = null;

    public DownloadManager core = null;
    /**
     * 单实例模式
     */
    public static synchronized DownloadCommandManager getInstance() {
        return instance;
    }
    /**
     * 构造函数
     */
    public DownloadCommandManager(ResultHandler provider) {
        super(provider, "downloadmananger", 4);
        instance = this;
    }

    /**
     * Matching uses equals on command, so names are case-sensitive, a null command throws, and an
     * unknown command changes nothing and returns the empty string.
     */
    public Object handleCommand(String command, Object payload) {
        Object ret = "";
        if (command.equals("newtask")) {
        	ret = core.buildTaskFromArgs(payload);
        } else if (command.equals("addtask")) {
        	core.addTask(payload);
        } else if (command.equals("deltask")) {
        	core.cancelRequest(payload);
        } else if (command.equals("stardown")) {
            core.registerListener();
            downloading = true;
        } else if (command.equals("stopCheck")) {
            core.unregisterListener();
        } else if (command.equals("loadapptask")) {
        	core.startLoading((String)payload);
        } else if (command.equals("stopapp")) {
            // Pausing happens only if stardown was handled since the last stopapp; the service
            // disposal and the flag reset run either way.
            if (downloading) {
            	core.pauseAll();
            }
            ServiceLocator.disposeService();
            downloading = false;
        } else if(command.equals("getinstance")){
        	ret = core;
        }else if(command.equals("changeurl")){
        	core.setSavePath((String)payload);
        }else if(command.equals("showNewDownedTask")){
        	core.showPendingDialog();
        }else if(command.equals("isDownloading")){
        	ret = core.isTaskActive((String)payload);
        }else if(command.equals("switchuser")){
        	core.releaseAll();
        }else if(command.equals("setDownParam")){
        	// Copies the current settings straight into the existing manager's fields, whereas
        	// initCore passes the same settings as strings to a new manager.
        	core.savePath = SettingsStore.baseUrl;
        	core.timeoutSeconds = (int)SettingsStore.downloadTimeout;
        	core.maxRetries = SettingsStore.downloadMode;
        	core.maxConcurrent = SettingsStore.downloadThreads;
        }else if(command.equals("isDownloaded")){
        	ret = core.findFinishedTask((String)payload);
        }else if(command.equals("deleteFile")){
        	// Payloads that are not a DownloadDialog, null included, are ignored.
        	if(payload instanceof DownloadDialog){
        		core.deleteTaskFiles((DownloadDialog)payload);
        	}
        }else if(command.equals("clearAllDowling")){
        	core.cancelAppTasks();
        }
        return ret;
    }

    private boolean downloading = false;

    public void onNotify(String name, String[] paramValues) {

    }

    public void initCore() {
        // The array is positional: the inherited mICore, the base URL, then timeout, mode and
        // thread count as strings, then the current APN; calling initCore again replaces core.
        Object[] param = new Object[] { mICore, SettingsStore.baseUrl, String.valueOf(SettingsStore.downloadTimeout), String.valueOf(SettingsStore.downloadMode),String.valueOf(SettingsStore.downloadThreads),SettingsStore.currentApn };
        core = new DownloadManager(param);
    }
    
    public void stopApp() {
    	handleCommand("stopapp", null);
    }

    public void changeUrl(String url) {
    	// Passes the given url as the new save path.
    	handleCommand("changeurl", url);
    }

}
