/*
 * Absolute layout that registers itself as its own touch listener and forwards every touch to the
 * given view, which FrameView sets to itself. When the frame's current bounds have a background,
 * the layout consumes the touch whatever the forwarded result; otherwise the forwarded result
 * decides.
 */
package io.dcloud.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import io.dcloud.adapter.view.AbstractView;

class TouchLayout extends AbsoluteLayout implements View.OnTouchListener {
    final FrameView frame;
    AbstractView listener = null;

    public TouchLayout(FrameView frame, Context context, AbstractView listener) {
        super(context);
        this.frame = frame;
        setOnTouchListener(this);
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean cancel = true;

        if (frame.currentBounds != null && frame.currentBounds.hasBackground()) {
            this.listener.onTouch(v, event);
        } else {
            cancel = this.listener.onTouch(v, event);
        }
        return cancel;

    }

}
