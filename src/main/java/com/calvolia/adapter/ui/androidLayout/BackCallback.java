/*
 * Back callback that reloads the owning NativeWebView at its stored url whenever processBack runs,
 * ignoring the argument and returning null.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;

class BackCallback implements BackProcessor {
	final NativeWebView owner;

	BackCallback(NativeWebView nativeWebView) {
		owner = nativeWebView;
	}

	@Override
	public Object processBack(Object result) {
		owner.loadPage(owner.url);
		return null;
	}
}
