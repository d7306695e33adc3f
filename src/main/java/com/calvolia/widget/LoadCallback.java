/*
 * A check-box group bound to an InfoCenterScreen. Each item added is treated as an InfoItem, and
 * its record is deleted from the screen's store by record id. An item of type 0 first lowers the
 * unread count and pauses the current frame.
 */
package com.calvolia.widget;

import com.calvolia.adapter.data.SqliteStore;

class LoadCallback extends CheckBoxGroup {
    final InfoCenterScreen owner;

    LoadCallback(InfoCenterScreen owner, int itemId, boolean flag) {
        super(itemId, flag);
        this.owner = owner;
    }

    @Override
    public void onItemAdded(BaseComponent item) {
        InfoItem popup = (InfoItem) item;
        if (popup.type == 0) {
            InfoCenterScreen.unreadCount--;
            if (FrameManager.getCurrentFrame() != null) {
                FrameManager.getCurrentFrame().onPause();
            }
        }
        SqliteStore.deleteById(owner.dataHandle, popup.getRecordId());
    }
}
