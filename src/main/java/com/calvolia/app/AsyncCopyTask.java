/*
 * Records an app's copy progress in preferences keyed by its id: the copying state is saved first,
 * and the copied state and the app version (under appId_appver) are saved only when
 * AppManager.closeAppTask returns true. After a successful copy of the app that MscMain is
 * running, it wakes a verifier waiting on MSCVerify.LOCK and calls the installmscu handler.
 * processBack starts a CacheCleanupThread with this task and removes the onwelcomedispose handler.
 */
package com.calvolia.app;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.StringUtil;

import java.util.ArrayList;

class AsyncCopyTask implements BackProcessor {
    final AppManager appManager;
    final ArrayList cache;
    
    AsyncCopyTask(AppManager appmanager, ArrayList arraylist)
    {
        this.appManager = appmanager;
        cache = arraylist;
    }

    final void copyAppToSdcard(String appId) {
        try {
        	 MscLogger.log("applist", appId + " start copy app to sdcard");
        	 PlatformUtil.savePreferenceString(appId, AppManager.copyingState);
            MscApplication tmpApp = AppManager.findApp(appId);
            String dirName = tmpApp.getAppName();
            // Slot 0 always holds the app name; slot 1 stays null unless sharedDir is non-empty
            // and contains the app id.
            String[] cacheDirs = new String[2];
            cacheDirs[0] = dirName;
            if (!StringUtil.isEmpty(AppManager.sharedDir) && (AppManager.sharedDir.contains(appId))) {
                cacheDirs[1] = AppManager.sharedDir;
            }
            if (AppManager.closeAppTask(appManager, appId, appId, cacheDirs, appId)) {
                PlatformUtil.savePreferenceString(appId, AppManager.copiedState);
                
                String readAppVer = AppManager.readAppVersion(appId); 
        		PlatformUtil.savePreferenceString(appId + "_appver", readAppVer);
        		MscLogger.logDebug("AppManager asyncCopyAppResource appid:"+appId+";jarVer:"+readAppVer);
                tmpApp.switchToFs();

                // release the verify thread waiting for this app's resources
                if (MSCVerify.mscWaiting) {
                	if (MscMain.appId != null && MscMain.appId.equalsIgnoreCase(tmpApp.appId)) {
                		synchronized(MSCVerify.LOCK)
                    	{
                    		MSCVerify.LOCK.notify();
                    		MscLogger.logDebug("MSCVerrify verrify thread is notify!");
                    	}
                	}
                }
                if (MscMain.appId != null && MscMain.appId.equalsIgnoreCase(tmpApp.appId)) {
                    // Set even when no waiter was notified, so a verifier whose run starts later
                    // sees true and skips its wait instead of blocking on LOCK.
                    MSCVerify.mscWaiting = true;
                }
                
                PlatformUtil.callHandler("installmscu", null);
            }
            MscLogger.log("applist", appId + " is over copy app to sdcard");
        } catch (Exception e) {
            MscLogger.logDebug("AppManager asyncCopyAppResource run() error!");
            MscLogger.logException(e);
        }
    }
    
    @Override
    public Object processBack(Object e) {
        new CacheCleanupThread(this).start();
        PlatformUtil.removeHandler("onwelcomedispose");
        return null;
    }
}
