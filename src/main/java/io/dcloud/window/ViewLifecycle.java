package io.dcloud.window;

import io.dcloud.adapter.view.BaseView;

final class ViewLifecycle {

	// runs the first phase on every view, then the second phase on every view
	public static void dispatchPhases(final BaseView... views) {
		// A null array and null entries, such as a missing parent, are skipped.
		if (views != null) {
			for (BaseView v : views) {
				if (v != null) {
					v.createAnimation();
				}
			}
			for (BaseView v : views) {
				if (v != null) {
					v.startPendingAnimation();
				}
			}
		}
	}

}
