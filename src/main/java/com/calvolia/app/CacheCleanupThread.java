/*
 * Copies every app id held in the owner's cache to the SD card through copyAppToSdcard, one after
 * another on this thread.
 */
package com.calvolia.app;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.callback.MainApplication;

import java.io.IOException;
import java.util.Iterator;

class CacheCleanupThread extends Thread {
	final AsyncCopyTask owner;

    CacheCleanupThread(AsyncCopyTask panelItem) {
        this.owner = panelItem;
    }

    public void run() {
    	Iterator iterator = this.owner.cache.iterator();

        while(iterator.hasNext()) {
            String appId = (String)iterator.next();
            this.owner.copyAppToSdcard(appId);
        }

        // After the copies, the root-disk folder of MainApplication.pendingAppId is deleted when
        // the flag is on; a failed delete is only printed.
        if(MainApplication.enabled && MainApplication.pendingAppId != null) {
            try {
                FileUtil.deleteFile(PlatformInfo.rootDisk + MainApplication.pendingAppId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
