/*
 * Root frame shown while an app starts, using the drawable resource named splash as its background
 * and optionally showing a progress spinner. The constructor reads the splashscreen and waiting
 * config flags, attaches a SplashDrawView layer and then runs initSplash, so a subclass overriding
 * initSplash or drawSplash sees the flags already set. The spinner is added only when both flags
 * are true. While the splash is on, it consumes every touch.
 */
package io.dcloud.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import io.dcloud.adapter.util.AppInfo;
import io.dcloud.adapter.util.FileLogger;
import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.adapter.view.LayoutParamsFactory;
import io.dcloud.common.StringUtils;
import io.dcloud.window.FrameView;
import io.dcloud.window.WindowMgr;

public class SplashScreen extends FrameView {
    protected boolean showSplash = false;
    protected boolean showWaiting = false;

    public SplashScreen(Context context, ActionDispatcher mgr, AppConfig appConfig) {
        // The dispatcher must be a WindowMgr; any other ActionDispatcher fails the cast here.
        super(context, (WindowMgr) mgr, appConfig, null, null);
        if (appConfig != null) {
            showSplash = Boolean.parseBoolean(appConfig.getConfig("splashscreen"));
            showWaiting = Boolean.parseBoolean(appConfig.getConfig("waiting"));
        } else {
            // Without a config the splash is still shown, but the spinner stays off because
            // showWaiting keeps its false default.
            FileLogger.error("Not found the default APP!!!");
            showSplash = true;
        }
        addChildView(new SplashDrawView(this, context));
        initSplash(context, this.getViewGroup());
    }

    protected void initSplash(Context context, ViewGroup containerLayout) {
        if (showSplash) {
            setSplashBackground(this.getViewGroup());
            if (showWaiting) {
                addProgressBar(this.getViewGroup());
            }
        }
    }

    protected void addProgressBar(ViewGroup containerLayout) {
        ProgressBar progressBar = new ProgressBar(this.getContext());
        // The spinner is square, with sides equal to 7% of the screen width. It is centred
        // horizontally at x = (screenWidth - width) / 2, so a width of 50 on a 720 screen gives x
        // = 335. Its top sits 33% of the screen height above the bottom.
        int width = StringUtils.percentOf("7%", NetworkUtils.screenWidth, -1);
        AbsoluteLayout.LayoutParams lp = LayoutParamsFactory.createLayoutParams((NetworkUtils.screenWidth - width) / 2,
                NetworkUtils.screenHeight - StringUtils.percentOf("33%", NetworkUtils.screenHeight, -1), width, width);
        containerLayout.addView(progressBar, lp);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // True swallows the touch while the splash is showing; otherwise FrameView's touch
        // handling decides.
        return showSplash ? true : super.onTouch(v, event);
    }

    // draws nothing by default; subclasses may paint over the splash
    protected void drawSplash(Canvas canvas) {
    }

    protected void setSplashBackground(View containerView) {
        int splashID = AppInfo.getResourceId("splash", "drawable");
        // A zero id is skipped, so the container keeps its current background.
        if (splashID != 0) {
            containerView.setBackgroundResource(splashID);
        }
    }

}
