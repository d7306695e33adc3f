/*
 * Deferred scroll that moves the BaseView's current view to the stored x and y, ignoring the
 * result argument. getView is read when the callback fires, so the view must not have been
 * released by then.
 */
package io.dcloud.adapter.view;

import io.dcloud.adapter.util.Callback;

class ScrollCallback implements Callback {
	final BaseView view;
	private final int scrollX;
	private final int scrollY;

	ScrollCallback(BaseView baseview, int x, int y) {
		this.view = baseview;
		this.scrollX = x;
		this.scrollY = y;
	}

	@Override
	public void onResult(Object obj) {
		this.view.getView().scrollTo(this.scrollX, this.scrollY);
	}
}
