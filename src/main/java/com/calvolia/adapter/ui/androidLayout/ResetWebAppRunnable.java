package com.calvolia.adapter.ui.androidLayout;

/**
 * Run once a page's web app has started: the shared web-app flag is set back, so it holds only
 * while a page is being set up (AppPageView sets it again for the next one).
 */
class ResetWebAppRunnable implements Runnable {
	final WebAppDelegate owner;

	ResetWebAppRunnable(WebAppDelegate webAppDelegate) {
		owner = webAppDelegate;
	}

	@Override
	public void run() {
		AppPageView.useWebApp = false;
	}
}
