/*
 * Callback that removes one frame from a page stack's list and releases it, but only while that
 * list exists and is non-empty. The result argument is ignored.
 */
package io.dcloud.window;

import io.dcloud.adapter.util.Callback;

class RemoveViewCallback implements Callback {
	final PageStackView manager;
	private final FrameView view;

	RemoveViewCallback(PageStackView manager, FrameView view) {
		this.manager = manager;
		this. view = view;
	}

	@Override
	public void onResult(Object object) {
		if (manager.pages != null && !manager.pages.isEmpty()) {
			manager.pages.remove(view);
			manager.releaseFrame(view);
		}
	}
}
