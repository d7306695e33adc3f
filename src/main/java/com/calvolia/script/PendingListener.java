package com.calvolia.script;

import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.LinkHolder;
import com.calvolia.widget.UiManager;

/**
 * Installed when a script sets an element's href: a click opens that address in the element's
 * target.
 */
class PendingListener implements ComponentClickListener {
	final ElementBridge owner;
	final LinkHolder link;
	final String url;

	PendingListener(ElementBridge owner, LinkHolder link, String url) {
		this.owner = owner;
		this.link = link;
		this.url = url;
	}

	public void componentClick(AbstractComponent component, int x, int y, int buttonMask) {
		BaseRequest request;
		if (StringUtil.isUrl(url)) {
			RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
			task.setName(url);
			request = task;
		} else {
			request = RequestFactory.createSimpleTask(url, SettingsStore.accountAlias);
		}
		request.setTarget(link.getTarget());
		UiManager.getInstance().navigate(request);
	}
}
