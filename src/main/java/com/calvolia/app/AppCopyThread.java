/*
 * Runs FileUtil.copyApp for one app id on a thread of its own and prints the stack trace if the
 * copy throws an IOException.
 */
package com.calvolia.app;

import com.calvolia.adapter.data.FileUtil;

import java.io.IOException;

class AppCopyThread extends Thread {
	final AppManager appManager;
	final String appId;
	
	AppCopyThread(AppManager appmanager, String s)
    {
        super();
        this.appManager = appmanager;
        appId = s;
    }
        
	@Override
	public void run()
	{
		try {
			if(false)
				throw new IOException();
		    FileUtil.copyApp(appId);
		} catch(IOException e) {
		    e.printStackTrace();
		}
	}
}
