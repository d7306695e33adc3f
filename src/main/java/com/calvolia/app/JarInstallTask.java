/*
 * processBack logs the jar install, removes the installmscu handler, and then returns the result
 * of MscuInstaller.installFromStream for the held sign tag and stream.
 */
package com.calvolia.app;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;

import java.io.InputStream;

final class JarInstallTask implements BackProcessor {
    final String signTag;
    final InputStream cache;

    JarInstallTask(String signTag, InputStream cache) {
        this.signTag = signTag;
        this.cache = cache;
    }

    @Override
    public Object processBack(Object data) {
    	MscLogger.log("applist", "jar mode install mscu");
    	PlatformUtil.removeHandler("installmscu");
    	return MscuInstaller.installFromStream(signTag, cache);
    }
}
