/*
 * Back handler that runs its stored script in the given web view through a javascript: URL,
 * ignoring the argument and returning null.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;

class JsCallback implements BackProcessor {

	final NativeWebView webView;
	final String script;

	JsCallback(NativeWebView nativeWebView, String js) {
		webView = nativeWebView;
		script = js;
	}

	@Override
	public Object processBack(Object arg) {
		webView.loadUrl("javascript:" + script);
		return null;
	}
}
