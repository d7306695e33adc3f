/*
 * Sends a click to the data source as the "left" action for its item, after a refresh message, and
 * drops it while LockEventManager reports a lock.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.View;

import com.calvolia.widget.LockEventManager;

class LeftClickListener implements View.OnClickListener {
  final ViewConfig item;
  final PhoneBookAdapter owner;

  LeftClickListener(PhoneBookAdapter owner, ViewConfig item) {
    this.owner = owner;
    this.item = item;
  }

  public void onClick(View v) {
    if (!LockEventManager.isLockEvent()) {
      com.calvolia.adapter.PlatformUtil.sendRefreshMessage();
      owner.dataSource.onItemAction(item, "left");
    }
  }
}
