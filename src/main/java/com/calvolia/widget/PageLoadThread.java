/*
 * Loads a paragraph's page in its run method. It marks the paragraph as loading, builds a task for
 * the URL and shows the progress widget. When buildRenderArgs yields cached data tagged "form",
 * the page is parsed and finished at once; otherwise the task is submitted with a net-state
 * listener and a binary receiver.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.settings.SettingsStore;

class PageLoadThread extends Thread {
	final Paragraph page;
	final String url;
	final boolean cacheable;

	PageLoadThread(Paragraph page, String url, boolean cacheable) {
		this.page = page;
		this.url = url;
		this.cacheable = cacheable;
	}

	@Override
	public void run() {
		page.loading = true;
		page.pageLoading();

		RequestTask task = RequestFactory
				.createTask(SettingsStore.accountAlias);

		page.loader = task;
		task.setName(url);
		if (RequestTask.isNoCacheDirective(page.cacheHeader)) {
			task.cacheControl = page.cacheHeader;
			if (task.cacheControl.startsWith("max-age")) {
				// Takes the text after '=' as the max age, so "max-age=60" gives "60"; without an
				// '=' indexOf returns -1 and the whole string is used.
				task.maxAge = task.cacheControl.substring(task.cacheControl
						.indexOf('=') + 1);
			}
		}
		task.state = 2;
		task.setKeepAlive(false);
		Object[] cached = UiManager.buildRenderArgs(task);

		LayoutManager.getInstance().showWidget(page,
				page.progress);
		if (UiManager.buildRenderArgs(task) != null && ("form".equals(cached[0]))) {
			MscLogger.logDebug("use cache data!");
			page.loader = null;
			page.startParsing(cached[1], cacheable);
			page.pageLoaded();
			page.loading = false;
			page.setVisibleAndEnabled(true);
		} else {

			task.setErrorHandler(new PageNetStateListener(this));
			task.callback = new BinaryReceiver(this);
			UiManager.getInstance().submitRequest(task);

		}
	}
}
