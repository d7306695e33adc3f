/*
 * Drawing layer placed on the splash screen. Each draw first initialises the display info if the
 * status bar height is still unknown (zero or less), then hands the canvas to
 * SplashScreen.drawSplash.
 */
package io.dcloud.core;

import android.content.Context;
import android.graphics.Canvas;

import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.adapter.view.BaseView;

class SplashDrawView extends BaseView {
	final SplashScreen splashScreen;

	protected SplashDrawView(SplashScreen splashScreen, Context context) {
		super(context);
		this.splashScreen = splashScreen;
		attachDrawView();
	}

	@Override
	protected void draw(Canvas canvas) {
		if (NetworkUtils.statusBarHeight <= 0) {
			NetworkUtils.initDisplayInfo();
		}
		splashScreen.drawSplash(canvas);
	}
}
