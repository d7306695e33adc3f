package com.calvolia.widget;

/**
 * Lifecycle and event callbacks of a page element. AbstractPage gives the no-op defaults.
 */
public interface PageHandler extends ItemHandler {
	void onShow();

	void onAttached(BasePage page);

	void onResume();

	void onPause();

	void releaseCache(byte type);
}
