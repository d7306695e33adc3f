/*
 * Stores the index of the clicked dialog choice in the shared GraphicsHelper.drawState.
 */
package com.calvolia.adapter.ui;

import android.content.DialogInterface;

class DialogChoiceListener implements DialogInterface.OnClickListener {

	final DialogHandler owner;

	DialogChoiceListener(DialogHandler owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		GraphicsHelper.drawState = which;
	}

}
