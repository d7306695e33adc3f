package com.calvolia.widget;

import com.calvolia.adapter.dhs.DHS_DataSet;
import com.calvolia.listener.BackProcessor;

class DataSetCallback implements BackProcessor {

	final PhoneBookComponent owner;
	final DHS_DataSet dataSet;

	DataSetCallback(PhoneBookComponent owner, DHS_DataSet dataSet) {
		this.owner = owner;
		this.dataSet = dataSet;
	}

	/**
	 * Ignores target and reloads the owner's contacts from the captured data set. Always returns
	 * null.
	 */
	public Object processBack(Object target) {
		owner.loadContacts(dataSet);
		// the list is built again, now with the data set's rows
		com.calvolia.adapter.ui.androidLayout.LayoutManager.getInstance().createViewFor(owner);
		return null;
	}

}
