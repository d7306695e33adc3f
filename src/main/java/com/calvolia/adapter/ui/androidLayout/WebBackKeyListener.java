/*
 * Key listener that turns the back key into WebView history navigation. While the owner's WebView
 * can go back, back-key events are consumed, and goBack runs on key-up only. In every other case,
 * keys pass through.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.KeyEvent;
import android.view.View;

class WebBackKeyListener implements View.OnKeyListener {

	final WebAppDelegate owner;

	WebBackKeyListener(WebAppDelegate webAppDelegate) {
		owner = webAppDelegate;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (owner.webView.canGoBack()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					owner.webView.goBack();
				}
				return true;
			}
		}
		return false;

	}

}
