/*
 * Back-processor run when verification finishes. It removes the verifyFinish handler, then hands
 * the stored download request and paths to the core for processing.
 */
package com.calvolia.callback;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;
import com.calvolia.script.DownloadRequest;

class VerifyFinishCallback implements BackProcessor {
    final MscCore owner;
    final DownloadRequest request;
    final String[] paths;

    VerifyFinishCallback(MscCore mscCore, DownloadRequest downloadRequest, String[] strArr) {
        this.owner = mscCore;
        this.request = downloadRequest;
        this.paths = strArr;
    }

    @Override
    public Object processBack(Object obj) {
        PlatformUtil.removeHandler("verifyFinish");
        this.owner.processVerifyResult(this.request, this.paths);
        return null;
    }
}
