/*
 * A view whose drawing is handed to the scroll view's base object; any Throwable from that draw is
 * printed and swallowed, so onDraw still returns normally.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class CanvasView extends View
{
  final RefreshScrollView scrollView;

  CanvasView(RefreshScrollView scrollView, Context context)
  {
    super(context);
    this.scrollView = scrollView;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    try {
      this.scrollView.base.drawWithState(canvas);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
