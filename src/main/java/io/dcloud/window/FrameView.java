/*
 * Window frame that ties together a WindowMgr owner, an app config, a page stack and a parent
 * frame, and answers the runtime getters its pages use; the owner also serves as its feature
 * handler. A public static counter is raised on construction and lowered on dismiss. Closing goes
 * through release2, which installs a ViewAnimationListener and runs the two-phase animation
 * dispatch over the parent and this frame. When that animation ends with type 1, notifyRemoved
 * asks the page stack to destroy the frame asynchronously. release nulls the owner, config,
 * parent, stack, page and listener.
 */
package io.dcloud.window;

import android.content.Context;
import android.view.animation.Animation;

import io.dcloud.adapter.util.FileLogger;
import io.dcloud.adapter.view.AbstractView;
import io.dcloud.adapter.view.WebViewContainer;
import io.dcloud.core.AppConfig;
import io.dcloud.core.AppRuntime;
import io.dcloud.core.FeatureHandler;
import io.dcloud.core.ManagerType;
import io.dcloud.core.PageView;

public class FrameView extends AbstractView {
    public static int instanceCount = 0;
    FrameView parentView;
    WindowMgr owner = null;
    AppConfig appConfig = null;
    PageStackView managerType = null;
    PageView webView = null;
    WebViewContainer holder = null;
    /**
     * state2 decides when release2 runs: 2 means on a state change to 2, and 0 means on hide. A
     * value of 1 makes bind dispatch the animation phases instead.
     */
    byte state2 = 2;
    /**
     * Created per frame so that ViewAnimationListener can reach this frame when its animation
     * ends.
     */
    Animation.AnimationListener animationListener2 = new ViewAnimationListener(this);

    public FrameView(Context context, WindowMgr mgr, AppConfig appConfig, PageStackView pageStackView, FrameView parent) {
        super(context);
        instanceCount++;
        FileLogger.info("dhframeview", "construction Count=" + instanceCount);
        this.owner = mgr;
        this.appConfig = appConfig;
        this.managerType = pageStackView;
        this.parentView = parent;
    }

    @Override
    public PageView getPageView() {
        return webView;
    }

    @Override
    public void onStateChange(byte state) {
        // Both the stored state and the incoming state must equal 2; any other combination is
        // ignored.
        if (state2 == state && state == 2) {
            release2();
        }
    }

    @Override
    protected void initialize(Context context) {
        setView(new TouchLayout(this, context, this));
    }

    @Override
    public void bind(AppRuntime runtime) {
        super.bind(runtime);
        if (state2 == 1) {
            ViewLifecycle.dispatchPhases(parentView, this);
        }
    }

    @Override
    public WebViewContainer getViewContainer() {
        return holder;
    }

    @Override
    public AppConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public FeatureHandler getFeatureHandler() {
        return owner;
    }

    @Override
    public void release() {
        super.release();
        owner = null;
        appConfig = null;
        parentView = null;
        managerType = null;
        webView = null;
        animationListener2 = null;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        if (state2 == 0) {
            release2();
        }
    }

    void release2() {
        // The listener is set first so it is already in place when dispatchPhases creates and
        // starts the animations.
        startAnimation3();
        ViewLifecycle.dispatchPhases(parentView, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The count falls only here, not in release or onDestroy, so frames that are never
        // dismissed stay counted.
        instanceCount--;
        FileLogger.info("dhframeview", "onDestroy Count=" + instanceCount);
    }

    void startAnimation3() {
        setAnimationListener(animationListener2);
    }

    @Override
    public String toString() {
        return "Window name=" + currentBounds.tag + ";webview url=" + webView.toString();
    }

    void notifyRemoved() {
        // Skipped once release has nulled the page stack, so a late animation end does nothing.
        if (managerType != null) {
            managerType.destroyFrameAsync(FrameView.this);
        }
    }

    @Override
    public String getName() {
        if (owner != null) {
            // The name comes from the owner's FeatureMgr dispatch with code 2 and the pair
            // {appConfig, this}, cast to String. With no owner, for example after release, the
            // name is empty.
            return (String) owner.dispatch(ManagerType.FeatureMgr, 2, new Object[]{appConfig, this});
        }
        return "";
    }

}
