/*
 * Runnable that turns a touch point in view coordinates into content coordinates and delivers it
 * as a touch end. It adds the current scroll offsets and subtracts any header shift; e.g. y 200,
 * scrollY 300 and a shift of 60 give 440.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.widget.UiManager;

class ScrollUpdateTask
  implements Runnable
{
  final RefreshScrollView scrollView;
  final int x;
  final int y;

  ScrollUpdateTask(RefreshScrollView scrollView, int x, int y)
  {
    this.scrollView = scrollView; this.x = x; this.y = y;
  }

  @Override
  public void run() {
    int offsetY = 0;
    // In state 4 the header shifts the content by its padding and offset
    if (this.scrollView.headView != null && this.scrollView.headController != null && this.scrollView.headController.layoutPages() == 4) {
      offsetY = Math.abs(this.scrollView.headView.getPaddingTop() + this.scrollView.headView.getTopOffset());
    }
    UiManager.getInstance().findChildAt(this.x + this.scrollView.getScrollX(), this.y + this.scrollView.getScrollY() - offsetY);
    this.scrollView.base.onTouchEnd(this.x + this.scrollView.getScrollX(), this.y + this.scrollView.getScrollY() - offsetY);
  }
}
