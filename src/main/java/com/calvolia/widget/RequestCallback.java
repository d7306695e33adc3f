/*
 * When an item is reported added, decrements the unread count for type 0 items and deletes the
 * item's record from the holder's store.
 */
package com.calvolia.widget;

import com.calvolia.adapter.data.SqliteStore;

class RequestCallback extends CheckBoxGroup {

	final InfoListLoader holder;

	RequestCallback(InfoListLoader holder, int index, boolean boo) {
		super(index, boo);
		this.holder = holder;
	}

	@Override
	public void onItemAdded(BaseComponent component) {
		InfoItem item = (InfoItem) component;
		if (item.type == 0)
			InfoCenterScreen.addUnreadCount(-1);
		SqliteStore.deleteById(this.holder.data, item.getRecordId());
	}
}
