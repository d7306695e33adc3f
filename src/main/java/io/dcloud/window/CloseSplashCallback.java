/*
 * Main-thread step of closing the splash. It makes the result frame's page stack current in the
 * window manager, then hides the root container's base frame, detaches it and clears the reference
 * if one is still present. The result must be a FrameView, or the cast throws.
 */
package io.dcloud.window;

import io.dcloud.adapter.util.Callback;
import io.dcloud.adapter.util.FileLogger;
import io.dcloud.adapter.view.BaseView;

class CloseSplashCallback implements Callback {
	final CloseSplashTask task;

	CloseSplashCallback(CloseSplashTask task) {
		this.task = task;
	}

	@Override
	public void onResult(Object object) {
		FileLogger.debug("winmgr", "closeSplashScreen1");
		FrameView fv2 = (FrameView) object;
		task.owner.currentStack = fv2.managerType;
		if (task.owner.rootContainer.baseFrame != null) {
			task.owner.rootContainer.baseFrame.setViewVisibility(BaseView.STATE_GONE);
			task.owner.rootContainer.removeChildView(task.owner.rootContainer.baseFrame);
			task.owner.rootContainer.baseFrame = null;
		}
	}
}
