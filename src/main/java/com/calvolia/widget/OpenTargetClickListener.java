/*
 * On click, releases the list item and builds a request from the input element's href. An address
 * becomes a named request task whose cache control takes the element's action only when that
 * action is a no-cache directive, and anything else becomes a simple task. The element's target is
 * then set and the request navigated.
 */
package com.calvolia.widget;

import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.StringUtil;

final class OpenTargetClickListener implements ComponentClickListener {

	final ListItem item;
	final InputElement button;

	OpenTargetClickListener(ListItem item, InputElement button) {
		this.item = item;
		this.button = button;
	}

	@Override
	public void componentClick(AbstractComponent target, int xPos, int yPos, int buttonMask) {
		item.onRelease();
		BaseRequest request = null;
        String href = button.getHref();
		if(StringUtil.isUrl(href)) {
			RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
			task.setName(href);
	        String action = button.getAction();
			if(RequestTask.isNoCacheDirective(action)) {
				task.cacheControl = action;
			}
			request = task;
		} else {
			request = RequestFactory.createSimpleTask(href, SettingsStore.accountAlias);
		}
		request.setTarget(button.getTarget());
		UiManager.getInstance().navigate(request);
	}

}
