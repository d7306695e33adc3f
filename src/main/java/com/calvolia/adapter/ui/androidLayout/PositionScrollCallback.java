/*
 * Callback that, when processBack runs, moves the held scroll view to the x and y fixed at
 * construction, ignoring its argument and returning null.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;

class PositionScrollCallback
  implements BackProcessor
{
  final RefreshScrollView scrollView;
  final int x;
  final int y;

  PositionScrollCallback(RefreshScrollView scrollView, int x, int y)
  {
    this.scrollView = scrollView; this.x = x; this.y = y;
  }

  @Override
  public Object processBack(Object data) {
    this.scrollView.scrollToSafely(this.x, this.y);
    return null;
  }
}
