/*
 * When the animation ends, sends message 11 with the stored index to the activity's handler,
 * clears the busy state, re-enables touch, and swaps the grid view out for the two image views. It
 * then posts a FlipRunnable to the canvas layout.
 */
package com.calvolia.adapter.ui;

import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {
    final PicViewActivity activity;
    int index = 0;

    public AnimationEndListener(PicViewActivity activity2, int index2) {
        activity = activity2;
        index = index2;
    }

    public void onAnimationEnd(Animation animation) {
        activity.pendingMessage = Message.obtain();
        activity.pendingMessage.what =11;
        activity.pendingMessage.arg1 = index;
        activity.handler.sendMessage(activity.pendingMessage);
        activity.layoutReset = true;
        activity.touchEnabled = true;
        activity.busy = false;
        activity.gridView.setVisibility(View.GONE);
        activity.gridView.clearAnimation();
        activity.gridView.setAnimation(null);
        activity.imageView.setVisibility(View.VISIBLE);
        activity.nextImageView.setVisibility(View.VISIBLE);
        // The previous button reappears only while the toolbar flag is set; otherwise its
        // visibility is left as it was.
        if (PicViewActivity.toolbarVisible) {
            activity.prevButton.setVisibility(View.VISIBLE);
        }
        activity.canvasLayout.post(new FlipRunnable(activity));
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
