/*
 * Runnable that scrolls a fixed View to stored x and y coordinates when run, so it can be posted
 * to a view or handler.
 */
package io.dcloud.adapter.view;

import android.view.View;

class ScrollToRunnable implements Runnable {
	private final View view;
	private final int scrollX;
	private final int scrollY;

	ScrollToRunnable(View view, int x, int y) {
		this.view = view;
		this.scrollX = x;
		this.scrollY = y;
	}

	@Override
	public void run() {
		this.view.scrollTo(this.scrollX, this.scrollY);
	}
}
