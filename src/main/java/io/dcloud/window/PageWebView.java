/*
 * WebView created by WindowHost's demo with JavaScript enabled and allowed to open windows
 * automatically. The touch and padding overrides only forward to WebView, and the host reference
 * is kept for the demo.
 */
package io.dcloud.window;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

class PageWebView extends WebView {
    final WindowHost host;

    public PageWebView(WindowHost host, Context context) {
        super(context);
        this.host = host;
        WebSettings setting = getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }
}
