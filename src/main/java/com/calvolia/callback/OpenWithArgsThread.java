package com.calvolia.callback;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.runtime.StringUtil;

class OpenWithArgsThread extends Thread {
    final MscCore owner;
    final Object arguments;

    OpenWithArgsThread(MscCore mscCore, Object obj) {
        this.owner = mscCore;
        this.arguments = obj;
    }

    @Override
    public void run() {
        String str = ((String[]) this.arguments)[0];
        boolean booleanValue = PlatformUtil.parseBoolean(((String[]) this.arguments)[1], false);
        boolean z = ((String[]) this.arguments).length > 2 ? PlatformUtil.parseBoolean(((String[]) this.arguments)[2], false) : false;
        String path = StringUtil.resolveAppPath(MscCore.appListManager.currentApp.appId, str);
        MscCore.appListManager.installMscp(path, MscCore.appListManager.currentApp.appId, booleanValue, true, true, false, z);
    }
}
