package io.dcloud.adapter.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;

/**
 * Scrolls a view group smoothly to a point after a delay, then removes the given view from it.
 */
public class ScrollHelper {
	final View view;
	final ViewGroup viewGroup;
	final int x;
	final int y;
	final Timer timer = new Timer();

	public ScrollHelper(View view, ViewGroup viewGroup, int x, int y) {
		this.view = view;
		this.viewGroup = viewGroup;
		this.x = x;
		this.y = y;
	}

	public void start(long delay) {
		timer.schedule(new DelayedTask(this), delay);
	}

	/**
	 * The delay is over: ten steps, 50 ms apart.
	 */
	void onTimer() {
		timer.schedule(new SmoothScroller(view, viewGroup, x, y, timer), 0, 50);
	}

	/**
	 * Scrolls on the view's own thread (timer tasks run on another one).
	 */
	public static void scrollTo(ViewGroup viewGroup, int x, int y) {
		viewGroup.post(new ScrollToRunnable(viewGroup, x, y));
	}
}
