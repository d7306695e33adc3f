/*
 * Consumes the first back-key event for the recognition dialog and cancels recognition only while
 * the dialog is showing.
 */
package com.almefen.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
	final RecognizerActivity owner;
	
	BackKeyListener(RecognizerActivity app) {
		this.owner = app;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Log.e("MVC View1", "Go here on back");
		// Repeated events and other keys return false, so they are left to the view's default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if(this.owner.dialog.isShowing())
				this.owner.cancel();
			return true;
		}
		return false;
	}
}
