/*
 * Deferred layout step: processBack ignores its argument, asks LayoutManager.layoutWidget to lay
 * out the stored container with its paragraph, and returns null.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.WidgetContainer;

class ViewUpdateCallback implements BackProcessor {
  final WidgetContainer item;
  final LayoutManager owner;
  final Paragraph layout;

  ViewUpdateCallback(LayoutManager owner, WidgetContainer item, Paragraph layout) {
    this.owner = owner;
    this.item = item;
    this.layout = layout;
  }

  public Object processBack(Object obj) {
    owner.layoutWidget(item, layout);
    return null;
  }
}
