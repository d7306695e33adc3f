/*
 * Web chrome client that keeps its NativeWebView and passes JavaScript alerts unchanged to the
 * default WebChromeClient handling.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class JsAlertChromeClient extends WebChromeClient {

	final NativeWebView webView;

	JsAlertChromeClient(NativeWebView nativeWebView) {
		webView = nativeWebView;
	}

	@Override
	public boolean onJsAlert(WebView wv, String url, String message, JsResult result) {
		return super.onJsAlert(wv, url, message, result);
	}
}
