/*
 * Holds a request's parameters and, on click, runs on a new thread that saves system settings,
 * stops the script bridge, drops the current app's "_down" and "_finish" tables, hides the page
 * queue and passes the parameters to the owner's processLoginRequest.
 */
package com.calvolia.callback;

import com.calvolia.app.AppManager;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.settings.SettingsStore;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.UiManager;

import java.util.Vector;

/**
 * 点击后在新线程中保存设置、清理记录并发起请求
 * 
 * 
 */
class DownloadTask implements ComponentClickListener, Runnable{
    final MscCore owner;

	private String url = null;
	private String path = null;
	private boolean hasPayload = false;
	private Vector headers = new Vector();
	private boolean resumable = false;
	private boolean silent = false;
	private int retries = 1;
	
	/**
	 * c needs seven slots: url, path, a payload whose presence alone is kept, a header Vector, two
	 * Booleans and an Integer; a null Boolean or Integer throws NullPointerException.
	 */
	DownloadTask(MscCore p, Object[] c){
		owner = p;
		url = (String)c[0];
		path = (String)c[1];
		hasPayload = c[2] != null ;
		headers = (Vector)c[3];
		resumable = ((Boolean)c[4]).booleanValue();
		silent = ((Boolean)c[5]).booleanValue();
		retries = ((Integer)c[6]).intValue();
	}
	
	/**
	 * 删除当前应用的"_down"与"_finish"记录表
	 */
	public void notifyDownloadEvents(){
		final String down_append = "_down";
		final String finish_append = "_finish";
		String downTable = AppManager.currentApp.appId + down_append;
		String finishTable = AppManager.currentApp.appId + finish_append;
		
		owner.switchUser(AppManager.currentApp.appId);
		SqliteStore.dropTable(downTable);
		SqliteStore.dropTable(finishTable);
	}

    @Override
    public void componentClick(AbstractComponent button, int i, int j, int k) {
		new Thread(this).start();
	}

	@Override
	public void run(){
		try {
			//先保存系统设置
			SettingsStore.saveSystemSettingsQuick();
			ScriptBridge.running = false;
			notifyDownloadEvents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		UiManager.getInstance().pageQueue.hide();
		owner.processLoginRequest(url, path, hasPayload,
							   headers, resumable, silent, retries);
	}
}
