/*
 * On click, slides a NamedLayout in from the right. It focuses the 'kw' element in the web view
 * and attaches the view to host.root if it has no parent. It then animates x from host.screenWidth
 * to host.startY, which is reset to 0. host.animState 1 scrolls the view into place at once, while
 * 0 lets a ScrollEndListener finish the move.
 */
package io.dcloud.window;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class SlideInClickListener implements View.OnClickListener {

	final WindowHost host;
	private final NamedLayout view;
	private final PageWebView webView;

	SlideInClickListener(WindowHost windowHost, PageWebView webView, NamedLayout view) {
		host = windowHost;
		this.webView = webView;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		this.webView.loadUrl("javascript:document.getElementById('kw').focus();");
		host.startY = 0;
		Animation mAnimation = new TranslateAnimation(host.screenWidth, host.startY, 0, 0);
		mAnimation.setInterpolator(new AccelerateInterpolator(2.0f));
		if (view.getParent() == null) {
			host.root.addView(view);
		}
		mAnimation.setDuration(host.animDuration);
		if (host.animState == 1) {
			view.scrollTo(-(host.startY), 0);
			host.screenWidth = host.startY;
		} else if (host.animState == 0) {
			mAnimation.setAnimationListener(new ScrollEndListener(this, view));
		}
		view.startAnimation(mAnimation);
	};
}
