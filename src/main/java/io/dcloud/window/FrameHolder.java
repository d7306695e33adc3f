/*
 * Root view that keeps one base frame, which CloseSplashCallback hides and removes. release clears
 * that reference after the root view's own release, and the shorter constructor passes a null
 * layout.
 */
package io.dcloud.window;

import android.content.Context;
import android.widget.FrameLayout;

import io.dcloud.adapter.view.RootView;

class FrameHolder extends RootView {
    FrameView baseFrame = null;

    public FrameHolder(Context context, FrameLayout rootView, FrameView frame) {
        super(context, rootView);
        baseFrame = frame;
    }

    public FrameHolder(Context context, FrameView frame) {
        this(context, null, frame);
    }

    @Override
    public void release() {
        super.release();
        baseFrame = null;
    }

}
