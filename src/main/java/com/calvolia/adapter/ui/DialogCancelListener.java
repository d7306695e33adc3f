/*
 * Cancels the dialog on click, then reports a null result to the callback.
 */
package com.calvolia.adapter.ui;

import android.content.DialogInterface;

import com.calvolia.listener.BackProcessor;

class DialogCancelListener implements DialogInterface.OnClickListener {

	final DialogHandler owner;

	final BackProcessor callback;

	DialogCancelListener(DialogHandler owner, BackProcessor callback) {
		this.owner = owner;
		this.callback = callback;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// The callback is not null-checked here, so it must be supplied.
		this.callback.processBack(null);
	}

}
