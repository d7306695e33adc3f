/*
 * A view with no content of its own: each onDraw passes the canvas to the owner's model to draw
 * with its current state.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class TreeCanvasView extends View {
    final TreeScrollView owner;

    TreeCanvasView(TreeScrollView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    protected void onDraw(Canvas canvas) {
        this.owner.model.drawWithState(canvas);
    }
}
