/*
 * Runnable that SmoothScroller posts after its last step to remove the scroller's view from its
 * ViewGroup.
 */
package io.dcloud.adapter.view;

class ViewRemover implements Runnable {
	final SmoothScroller scroller;

	ViewRemover(SmoothScroller smoothScroller) {
		scroller = smoothScroller;
	}

	@Override
	public void run() {
		scroller.viewGroup.removeView(scroller.view);
	}
}
