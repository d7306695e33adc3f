/*
 * On click, cancels the link's pending work and builds a request from its href: an address becomes
 * a named request task, anything else a simple task, both for the stored account alias. The link's
 * target is set on the request, which then goes to the UI manager's navigate.
 */
package com.calvolia.widget;

import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.StringUtil;

final class OpenDocClickListener implements ComponentClickListener {

	final LinkComponent link;

	OpenDocClickListener(LinkComponent owner) {
		this.link = owner;
	}

	@Override
	public void componentClick(AbstractComponent target, int xPos, int yPos, int buttonMask) {
		link.cancelPending();
		BaseRequest request = null;
        String url = link.getHref();
		if(StringUtil.isUrl(url)) {
			RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
			task.setName(url);
            String action = link.getAction();
			if(RequestTask.isNoCacheDirective(action)) {
				task.cacheControl = action;
			}
            request = task;
		} else {
			request = RequestFactory.createSimpleTask(url, SettingsStore.accountAlias);
		}
        request.setTarget(link.getTarget());
		UiManager.getInstance().navigate(request);
	}
}
