/*
 * Group whose onItemAdded hook deletes the given info item's record from the owner screen's data
 * handle. For items of type 0 it also lowers the unread count and refreshes listener values.
 */
package com.calvolia.widget;

import com.calvolia.adapter.data.SqliteStore;

class SearchResultHandler extends CheckBoxGroup {
   final InfoCenterScreen owner;

   SearchResultHandler(InfoCenterScreen owner, int type, final boolean flag) {
      super(type, flag);
      this.owner = owner;
   }

   @Override
   public void onItemAdded(BaseComponent component) {
      InfoItem message = (InfoItem)component;
      if (message.type == 0) {
         InfoCenterScreen.addUnreadCount(-1);
         UiManager.getInstance().updateListenerValues();
      }

      SqliteStore.deleteById(this.owner.dataHandle, message.getRecordId());
   }
}
