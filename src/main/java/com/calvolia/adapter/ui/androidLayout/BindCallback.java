/*
 * Defers adding a widget view: when processBack runs, it passes the stored paragraph and progress
 * component to LayoutManager.addWidgetView.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.ProgressComponent;

class BindCallback implements BackProcessor {
  final ProgressComponent data;
  final Paragraph layout;
  final LayoutManager owner;

  BindCallback(LayoutManager owner, Paragraph layout, ProgressComponent data) {
    this.owner = owner;
    this.layout = layout;
    this.data = data;
  }

  /**
   * Ignores its argument and always returns null; the owner does the work.
   */
  public Object processBack(Object obj) {
    owner.addWidgetView(layout, data);
    return null;
  }
}
