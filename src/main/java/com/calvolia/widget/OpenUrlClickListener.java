/*
 * On click, releases the panel and navigates to a request built from the stored strings. label is
 * tested and used as the address or simple-task text, mimeType becomes the cache control only when
 * it is a no-cache directive, and url becomes the request target; the account alias comes from the
 * settings store.
 */
package com.calvolia.widget;

import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.StringUtil;

final class OpenUrlClickListener implements ComponentClickListener {

	final ListItem panel;
	final String label;
	final String mimeType;
	final String url;

	OpenUrlClickListener(ListItem panel, String label, String mimeType, String url) {
		this.panel = panel;
		this.label = label;
		this.mimeType = mimeType;
		this.url = url;
	}

	@Override
	public void componentClick(AbstractComponent target, int xPos, int yPos, int buttonMask) {
		panel.onRelease();
		BaseRequest request = null;
		if(StringUtil.isUrl(label)) {
			RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
			task.setName(label);
			if(RequestTask.isNoCacheDirective(mimeType))
				task.cacheControl = mimeType;
            request = task;
		} else {
			request = RequestFactory.createSimpleTask(label, SettingsStore.accountAlias);
		}
		request.setTarget(url);
		UiManager.getInstance().navigate(request);
	}
}
