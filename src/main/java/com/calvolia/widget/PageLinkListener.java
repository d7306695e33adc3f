/*
 * Navigates to a paragraph's page URL when clicked. A URL with text gets a full RequestTask, which
 * copies the paragraph's cache header only when RequestTask accepts it as a no-cache directive; an
 * empty or null URL falls back to a simple task. Either request takes the paragraph's target
 * frame.
 */
package com.calvolia.widget;

import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.StringUtil;

class PageLinkListener implements ComponentClickListener {
	final Paragraph page;

	PageLinkListener(Paragraph paragraph) {
		this.page = paragraph;
	}

	@Override
	public void componentClick(AbstractComponent component, int eventId,
			int modifiers, int clickCount) {
		BaseRequest request;
		String pageUrl = page.pageUrl;
		if (StringUtil.hasText(pageUrl)) {

			RequestTask task = RequestFactory
					.createTask(SettingsStore.accountAlias);
			task.setName(pageUrl);

			String cacheControl = page.cacheHeader;
			if (RequestTask.isNoCacheDirective(cacheControl)) {
				task.cacheControl = cacheControl;
			}
			request = task;

		} else {

			request = RequestFactory.createSimpleTask(pageUrl,
					SettingsStore.accountAlias);

		}
		request.setTarget(page.target);
		UiManager.getInstance().navigate(request);

	}
}
