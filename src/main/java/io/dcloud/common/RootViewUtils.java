package io.dcloud.common;

import android.view.ViewGroup;

/**
 * Work on the container's root view.
 */
public final class RootViewUtils {

	/**
	 * Lays the root and the windows in it out again and redraws them, e.g. after the screen size
	 * changed.
	 */
	public static void process(ViewGroup root) {
		root.requestLayout();
		root.invalidate();
	}
}
