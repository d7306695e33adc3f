/*
 * Turns a click on an input element into a navigation. The host's href becomes a request, which
 * gets the host's target and is passed to UiManager.instance.navigate.
 */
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

    public void componentClick(AbstractComponent c, int did, int x, int y) {
        this.host.onRelease();
        String href = this.host.getHref();
        // An href that StringUtil.isUrl accepts gets a plain task that is named after it below.
        // Any other href goes into the simple task directly.
        BaseRequest request = StringUtil.isUrl(href) ? RequestFactory.createTask(SettingsStore.accountAlias)
                : RequestFactory.createSimpleTask(href, SettingsStore.accountAlias);
        if (StringUtil.isUrl(href)) {
            ((RequestTask)request).setName(href);
            String action = this.host.getAction();
            // The host's action is copied into cacheControl only when RequestTask accepts it as a
            // no-cache directive.
            if (RequestTask.isNoCacheDirective(action)) ((RequestTask)request).cacheControl = action;
        }
        request.setTarget(this.host.getTarget());
        UiManager.instance.navigate(request);
    }
}
