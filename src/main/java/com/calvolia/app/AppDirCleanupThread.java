package com.calvolia.app;

import com.calvolia.adapter.data.FileUtil;
import com.calvolia.display.ScreenConfig;

import java.io.IOException;

class AppDirCleanupThread extends Thread
{
	final AppManager owner;
	final String appKey;
	final String packageName;
	final String channel;

    AppDirCleanupThread(AppManager fragment, String appKey, String packageName, String channel)
    {
        owner = fragment;
        this.appKey = appKey;
        this.packageName = packageName;
        this.channel = channel;
    }

    /**
     * The data folder under rootPath is deleted only when the app folder under appsPath exists; an
     * IOException on the first delete skips the second.
     */
    public void run()
    {
        try {
        	
        	if (FileUtil.exists(ScreenConfig.appsPath + appKey + "/")) {
        		FileUtil.deleteFile(ScreenConfig.appsPath + appKey + "/");
        		FileUtil.deleteFile(ScreenConfig.rootPath + "data/apps/" + packageName + "/" + channel + "/");
        	}
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }
}
