/*
 * WebView client that intercepts links using the app's custom scheme. It rewrites that prefix to
 * "script:", hands the result to UiManager navigation, and reports the link as handled. Every
 * other URL returns false, so the WebView loads it itself.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvolia.adapter.MscLogger;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.UiManager;

class MscWebViewClient extends WebViewClient {
	final NativeWebView owner;

	MscWebViewClient(NativeWebView nativeWebView) {
		owner = nativeWebView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		MscLogger.logDebug("DHWebView setWebViewClient URL = " + url);
		boolean handled = false;
		if (!StringUtil.isEmpty(url) && url.startsWith("msc://") ) {
			String script = url.replace("msc://", "script:");
			UiManager.getInstance().navigate(script);

			handled = true;
		} else {
			super.shouldOverrideUrlLoading(view, url);
		}

		return handled;
	}
}
