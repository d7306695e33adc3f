package com.calvolia.widget;

import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

final class BrowseClickListener
        implements ComponentClickListener {
    final InputElement host;

    BrowseClickListener(InputElement html) {
        this.host = html;
    }

    public void componentClick(BaseComponent2 c, int did, int x, int y) {
        this.host.onRelease();
        String n = this.host.getHref();
        // A URL href gets a full task named after it; any other href becomes a simple task built
        // from the href itself.
        BaseRequest request = StringUtil.isUrl(n) ? RequestFactory.createTask(SettingsStore.accountAlias)
                : RequestFactory.createSimpleTask(n, SettingsStore.accountAlias);
        if (StringUtil.isUrl(n)) {
            ((RequestTask)request).setName(n);
            String s = this.host.getAction();
            // Cache control is copied only when the action is a no-cache directive, and only for
            // URL hrefs.
            if (RequestTask.isNoCacheDirective(s)) ((RequestTask)request).cacheControl = s;
        }
        request.setTarget(this.host.getTarget());
        UiManager.instance.navigate(request);
    }
}
