/*
 * Opens a "file:" link for viewing in the target given at construction. It builds the same URL as
 * FileDownloadListener but without the download parameter, and flushes the page queue before
 * navigating.
 */
package com.calvolia.widget;

import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

final class FileViewListener
        implements ComponentClickListener {
    final String fileUrl;
    final String target;

    FileViewListener(String href, String target) {
        this.fileUrl = href;
        this.target = target;
    }

    public void componentClick(AbstractComponent arg0, int arg1, int arg2, int arg3) {
        String file = this.fileUrl.substring("file:".length());
        StringBuffer sb = new StringBuffer();
        if (file.startsWith("http://"))
            sb.append("?action=viewfileremote&url=");
        sb.append(file);
        String url = sb.toString();
        BaseRequest s = StringUtil.isUrl(url) ? RequestFactory.createTask(SettingsStore.accountAlias)
                : RequestFactory.createSimpleTask(url, SettingsStore.accountAlias);
        if (StringUtil.isUrl(url))
            ((RequestTask)s).setName(url);
        s.setTarget(this.target);
        UiManager.instance.pageQueue.flush();
        UiManager.instance.navigate(s);
    }
}
