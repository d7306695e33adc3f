package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.BasePage;

/**
 * On processBack, asks the owner to add the cell widgets of the target page.
 */
class ItemBackCallback implements BackProcessor {
  final LayoutManager owner;
  final BasePage target;

  ItemBackCallback(LayoutManager owner, BasePage target) {
    this.owner = owner;
    this.target = target;
  }

  public Object processBack(Object obj) {
    owner.addCellWidgets(target);
    return null;
  }
}
