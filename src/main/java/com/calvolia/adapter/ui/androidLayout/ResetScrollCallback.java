/*
 * Callback that scrolls the held scroll view back to its origin whenever processBack runs; the
 * argument is ignored and null returned.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;

class ResetScrollCallback
  implements BackProcessor
{
  final RefreshScrollView scrollView;

  ResetScrollCallback(RefreshScrollView scrollView)
  {
    this.scrollView = scrollView;
  }

  @Override
  public Object processBack(Object data) {
    this.scrollView.scrollTo(0, 0);
    return null;
  }
}
