/*
 * Callback that scrolls the held view down by the full height of its scroll content, read at call
 * time; the argument is ignored.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;

class ScrollToBottomCallback
  implements BackProcessor
{
  final RefreshScrollView scrollView;

  ScrollToBottomCallback(RefreshScrollView scrollView)
  {
    this.scrollView = scrollView;
  }

  @Override
  public Object processBack(Object data) {
    this.scrollView.scrollTo(0, this.scrollView.scrollContent.getHeight());
    return null;
  }
}
