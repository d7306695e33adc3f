/*
 * Timer task whose run passes a new CloseSplashCallback and the stored view to
 * MainThreadPoster.post; the callback does the actual splash removal.
 */
package io.dcloud.window;

import java.util.TimerTask;

import io.dcloud.adapter.util.Callback;
import io.dcloud.adapter.util.MainThreadPoster;
import io.dcloud.adapter.view.BaseView;

class CloseSplashTask extends TimerTask {
	final WindowMgr owner;
	private final BaseView view;

	CloseSplashTask(WindowMgr owner, BaseView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void run() {
		final Callback callback = new CloseSplashCallback(this);
		MainThreadPoster.post(callback, view);
	}
}
