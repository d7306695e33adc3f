/*
 * Lets scripts start downloads: download, downloadFile and downloadIncremental each build a
 * DownloadRequest, hand it to the runtime with a different command byte and pass the request back
 * at bp. onStateChange exposes the callback, which fireCallback invokes with result as the first
 * two frame slots. result is only set by processBack, which the plain download op calls before
 * sending its command.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.listener.BackProcessor;
import com.calvolia.settings.SettingsStore;

public class Downloader extends e implements BackProcessor{
	public static final e DOWNLOADER_PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("download", 		170001, 2)
		.addNative("onStateChange", 170003, -1)
		.addNative("showDownloadManager", 170002, 0)
		.addNative("downloadIncremental", 170005, 2)
		.addNative("downloadFile", 170006, 1);
	
	public Downloader(){
		super(DOWNLOADER_PROTOTYPE);
	}
	
	protected Object result = null;
	protected c_2 callback = null;
	
	/**
	 * Does nothing while callback is null; args goes in slot 3, after result twice and the
	 * callback.
	 */
	public void fireCallback(Object args) {
		if(callback != null) {
			f frame = new f();
			frame.a(0, result);
			frame.a(1, result);
			frame.a(2, callback);
			frame.a(3, args);
			callback.a(frame, 1, 1);
		}
	}
	
	public void evalNative(int op, f frame, int bp, int argCount) {
		switch(op) {
		case 170005: {
			String url = SettingsStore.accountAlias;
			String file = null;
			DownloadRequest req = new DownloadRequest();
			req.setUrl("");
			boolean hasUrl = true;
			// No arguments keeps accountAlias as the url, one argument reads the url only, and two
			// or more also read a file name; a null or empty url falls back to accountAlias, e.g.
			// downloadIncremental("") uses accountAlias with file null.
			if(argCount == 1)
				hasUrl = true;
			else if(argCount > 1) {
				file = frame.f(bp+3);
				hasUrl = true;
			}
			else
				hasUrl = false;
			if(hasUrl) {
				url = frame.f(bp+2);
				if(url == null || url.equals("")) {
					url = SettingsStore.accountAlias;
				}
			}
			req.setSilent(true);
			ScriptBridge.runtime.processCmd(null , (byte) 92, new Object[]{new String[]{url, file}, req});
			frame.a(bp, req);
		}break;
		case 170001:
		case 170006: {
			String url = frame.f(bp+2);
			String file = frame.f(bp+3);
			DownloadRequest req = new DownloadRequest();
			req.setUrl(url);
			// download is the only op that calls processBack first and is not marked silent;
			// downloadFile sets silent and uses command 94.
			if(op == 170001) {
				processBack(req);
				ScriptBridge.runtime.processCmd(null , (byte) 40, new Object[]{new String[]{url, file}, req});
			}else {
				req.setSilent(true);
				ScriptBridge.runtime.processCmd(null , (byte) 94, new Object[]{new String[]{url, file}, req});
			}
			frame.a(bp, req);
		}break;
		case 170002: {
			ScriptBridge.runtime.processCmd(null , (byte) 15, null);
		}break;
		case 170003: {
			frame.a(bp, callback);
		}break;
		case 170004: {
			// A value that is not a c_2 makes this cast throw ClassCastException.
			callback = (c_2)frame.e(bp);
		}break;
		default:super.evalNative(op, frame, bp, argCount);
		}
	}
	
	/**
	 * With non-null data, sets result to a fresh object from processSrc that wraps this
	 * downloader, then schedules a native call on it with code 20 and data; null data changes
	 * nothing, and null is returned either way.
	 */
	public Object processBack(Object data) {
		if(data != null) {
			result = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);
			ScriptBridge.createNativeCall(result, ApplicationObject.getDownloader(), 20, data);
		}
		return null;
	}
	
	public String toString() {
		return "[object Downloader]";
	}
}
