package io.dcloud.window;

import android.content.Context;

import io.dcloud.adapter.view.BaseWebView;

/**
 * The web view of one window (FrameView): it becomes the window's page and its container the
 * window's content.
 */
public class WindowWebView extends BaseWebView {

	public WindowWebView(Context context, WindowMgr mgr, FrameView frame) {
		super(context, frame);
		frame.webView = this;
		frame.holder = getContainer();
	}

	/**
	 * Debug mode only records the address; PageStackView.addPage loads it once the window is in
	 * its stack.
	 */
	void debugLoadUrl(String url) {
		setUrl(url);
	}
}
