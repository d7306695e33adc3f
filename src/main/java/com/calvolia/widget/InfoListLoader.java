/*
 * Reads the records of an INFO_LIST table, whose name is formed by appending a suffix, into
 * InfoItem objects and adds them to a list group built for the screen width, counting items of
 * type 0 in InfoCenterScreen's unread count. A single shared instance is created on first
 * getInstance call, and isLoaded reports whether that has happened. The table handle from
 * SqliteStore is kept in the public data field.
 */
package com.calvolia.widget;

import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.Disposable;

public class InfoListLoader implements Disposable {
	private static InfoListLoader instance = null;
	public Object data = null;

	public static synchronized InfoListLoader getInstance() {
		if (instance == null) {
			instance = new InfoListLoader();
		}
		return instance;
	}

	public static boolean isLoaded() {
		return instance != null;
	}

	private String[] getColumnNames() {
		return (new String[] {
		    "id", "Info_Sort", "state", "infoType", "caption", "recordEle", "value"
		});
	}

	/**
	 * Entries pair by index with getColumnNames, so both arrays must change together.
	 */
	private String[] getColumnTypes() {
		return (new String[] {
		    "Integer", "String", "Byte", "Byte", "String", "byte[]", "String"
		});
	}

	public void loadInfoList(String tableSuffix, boolean createIfNecessary) {
		data = SqliteStore.ensureTableWithColumns((new StringBuilder()).append("INFO_LIST").append(tableSuffix).toString(), createIfNecessary, getColumnNames());
		CheckBoxGroup checkboxgroup = new RequestCallback(this, ScreenConfig.screenWidth, true);
		// Reset before the loop so the count reflects only this load.
		InfoCenterScreen.unreadCount = 0;
		if (data != null) {
			checkboxgroup.reset();
		}
		InfoItem items[] = new InfoItem[SqliteStore.count(data)];
		// On Android the scan starts at the record count; elsewhere it starts at nextId minus one,
		// e.g. nextId 6 reads positions 5 down to 1.
		int i = ScreenConfig.platformName != "Android" ? SqliteStore.nextId(data) - 1 : SqliteStore.count(data);
		// Items are filled from the last slot backward while positions descend. Slots whose read
		// returns null or throws are left null at the front of the array.
		int j = items.length - 1;
		// An empty table gives j of -1, so nothing is read and listeners are not updated.
		if (j != -1) {
			while (i > 0) {
				try {
					Object record[] = SqliteStore.readRecord(data, i, getColumnNames(), getColumnTypes());
					if (record != null) {
						items[j] = new InfoItem();
						items[j].restore(record);
						// A result of -1 leaves the id set by restore.
						int k = SqliteStore.findId(data, i);
						if (k != -1) {
							items[j].setId(k);
						}
						if (items[j].type == 0) {
							InfoCenterScreen.addUnreadCount(1);
						}
						items[j].refreshView();
						checkboxgroup.addItem(items[j], 0, false);
						j--;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				i--;
			}
			UiManager.getInstance().updateListenerValues();
		}
	}

	@Override
	public void dispose() {
	}
}
