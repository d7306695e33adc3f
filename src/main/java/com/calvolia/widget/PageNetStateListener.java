/*
 * On network events 2, 4 or 11 clears the page's loading state and flag and makes it visible and
 * enabled; other events are ignored.
 */
package com.calvolia.widget;

import com.calvolia.request.RequestTask;

class PageNetStateListener implements com.calvolia.listener.NetStateListener {
	final PageLoadThread owner;

	PageNetStateListener(PageLoadThread outer) {
		this.owner = outer;
	}

	@Override
	public void netState(byte event, RequestTask request) {
		if ((event == 2) || (event == 4) || (event == 11)) {
			Paragraph.clearLoadingState(this.owner.page);
			this.owner.page.loading = false;
			this.owner.page.setVisibleAndEnabled(true);
		}
	}
}
