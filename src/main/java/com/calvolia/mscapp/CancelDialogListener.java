/*
 * Dialog cancel handler: cancelling the dialog finishes the activity held in the static
 * MscMain.activity field.
 */
package com.calvolia.mscapp;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {

	final MscMain activity;

	CancelDialogListener(MscMain ctx) {
		activity = ctx;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		MscMain.activity.finish();
	}
}
