/*
 * Back callback that runs the stored script in the owner's WebView by loading it as a javascript:
 * URL. processBack ignores its argument and returns null.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;

class JavascriptCallback implements BackProcessor {
	final WebAppDelegate owner;
	final String url;

	JavascriptCallback(WebAppDelegate webAppDelegate, String script) {
		owner = webAppDelegate;
		url = script;
	}

	@Override
	public Object processBack(Object result) {
		owner.webView.loadUrl("javascript:" + url);
		return null;
	}
}
