/*
 * Formats a chosen date as year-MM-dd and hands it to an optional callback.
 */
package com.calvolia.adapter.ui;

import android.widget.DatePicker;

import com.calvolia.listener.BackProcessor;

class DatePickerCallback implements DateSetListener {

	final DialogHandler owner;

	final BackProcessor callback;

	DatePickerCallback(DialogHandler owner, BackProcessor callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		if (this.callback != null)
			this.callback.processBack(year + "-" + ((monthOfYear + 1) > 9 ? (monthOfYear + 1) : "0" + (monthOfYear + 1)) + "-"
					+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
	}

}
