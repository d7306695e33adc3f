/*
 * On its own thread, installs the file that owner has downloaded, choosing a command by the
 * lowercased file extension, so "APK" and "apk" are treated alike. Packages of type mscp go to the
 * UI command processor, and apk, cer and p12/pfx go to the script runtime as command 63. Any other
 * extension only logs the end message.
 */
package com.calvolia.script;

import com.a.b.b.f;
import com.calvolia.adapter.MscLogger;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.UiManager;

class CertInstallThread extends Thread {
	final SUSManager owner;
	final f args;
	final int index;
	CertInstallThread(SUSManager owner, f args, int index) {
		this.owner = owner;
		this.args = args;
		this.index = index;
	}
	
	public void run() {
		// owner.fileExtension must not be null, because toLowerCase is called on it in every
		// branch test.
		if("mscp".equals(owner.fileExtension.toLowerCase())) {
			//安装mscp
			UiManager.getInstance().commandProcessor.processCmd(null, 
					(byte) 20, 
					new String[]{SettingsStore.downloadDir + owner.fileName,"true"});
		}else if("apk".equals(owner.fileExtension.toLowerCase())) {
			ScriptBridge.runtime.processCmd(null, (byte) 63, new Object[]{owner,SettingsStore.downloadDir + owner.fileName});
		}else if("cer".equals(owner.fileExtension.toLowerCase())) {
			// The password slot is index + 2; when args.i reports true for that slot, null is
			// passed instead of reading it.
			String passwd = args.i(index + 2)? null: args.f(index + 2);
			ScriptBridge.runtime.processCmd(null, (byte) 63, new Object[]{owner,SettingsStore.downloadDir + owner.fileName,passwd});
		}else if("p12".equals(owner.fileExtension.toLowerCase()) || "pfx".equals(owner.fileExtension.toLowerCase())) {
			String passwd = args.i(index + 2)? null: args.f(index + 2);
			// p12 and pfx files also pass slots index + 3 and index + 4 as two alias strings,
			// after the password.
			String alias2 = args.f(index + 3);
			String alias3 = args.f(index + 4);
			ScriptBridge.runtime.processCmd(null, 
					(byte) 63, new Object[]{owner,SettingsStore.downloadDir+owner.fileName,passwd,alias2,alias3});
		}
		MscLogger.logDebug("susManager install end:" + owner.fileExtension);
	}
}
