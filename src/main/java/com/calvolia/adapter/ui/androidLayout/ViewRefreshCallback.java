package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.SwipeView;

class ViewRefreshCallback implements BackProcessor {
  final LayoutManager owner;
  final AbstractComponent target;

  ViewRefreshCallback(LayoutManager owner, AbstractComponent target) {
    this.owner = owner;
    this.target = target;
  }

  /**
   * Redraws the refresh head only when the parent is a SwipeView laid out by
   * RefreshScrollView. The argument is passed back unchanged.
   */
  public Object processBack(Object obj) {
    if ((target.enclosingContainer instanceof SwipeView) && (target.enclosingContainer.getLayoutSource() instanceof RefreshScrollView)) {
      ((RefreshScrollView)target.enclosingContainer.getLayoutSource()).getHeadView().postInvalidate();
    }
    return obj;
  }
}
