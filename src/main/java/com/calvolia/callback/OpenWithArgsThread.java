/*
 * Background thread that installs a package for the current app. Its arguments are a String array:
 * a path resolved against that app's id, a show-progress flag, and an optional restart flag.
 */
package com.calvolia.callback;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.runtime.StringUtil;

class OpenWithArgsThread extends Thread {
    final MscCore owner;
    final Object arguments;

    OpenWithArgsThread(MscCore mscCore, Object arguments) {
        this.owner = mscCore;
        this.arguments = arguments;
    }

    @Override
    public void run() {
        String packagePath = ((String[]) this.arguments)[0];
        boolean showProgress = PlatformUtil.parseBoolean(((String[]) this.arguments)[1], false);
        // The third element is optional; when the array has only two entries the restart flag is
        // false.
        boolean restartAfter = ((String[]) this.arguments).length > 2 ? PlatformUtil.parseBoolean(((String[]) this.arguments)[2], false) : false;
        String path = StringUtil.resolveAppPath(MscCore.appListManager.currentApp.appId, packagePath);
        MscCore.appListManager.installMscp(path, MscCore.appListManager.currentApp.appId, showProgress, true, true, false, restartAfter);
    }
}
