/*
 * Formats a chosen time as HH:mm, hourOfDay being 0 to 23, and passes it to the callback.
 */
package com.calvolia.adapter.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.calvolia.listener.BackProcessor;

class TimePickerCallback implements TimePickerDialog.OnTimeSetListener {

	final DialogHandler owner;

	final BackProcessor callback;

	TimePickerCallback(DialogHandler owner, BackProcessor callback) {
		this.owner = owner;
		this.callback = callback;
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Single digits get a leading zero: 9 and 5 give "09:05"; the callback must be non-null.
		this.callback.processBack((hourOfDay > 9 ? hourOfDay : ("0" + hourOfDay)) + ":"
				+ (minute > 9 ? minute : ("0" + minute)));
	}

}
