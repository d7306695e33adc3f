/*
 * Dialog click handler that finishes MscMain.activity, then clears it and MscMain.instance; finish
 * comes first because it is called through that field.
 */
package com.calvolia.mscapp;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

	final MscMain activity;

	ExitClickListener(MscMain ctx) {
		activity = ctx;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MscMain.activity.finish();
		MscMain.activity = null;
		MscMain.instance = null;
	}
}
