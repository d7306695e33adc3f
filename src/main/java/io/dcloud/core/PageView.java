/*
 * Page abstraction over a web view: load, reload, title, URL, scale and owning runtime.
 */
package io.dcloud.core;

import android.webkit.WebView;

public interface PageView {
	

	float getScale();

	WebView boundsChanged();

	void loadUrl(String url);

	void reload();

	String getTitle();

	String getUrl();

	AppRuntime getRuntime();

}
