/*
 * Listener for the cancel button; each click calls the activity's cancel method.
 */
package com.almefen.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	
	final RecognizerActivity owner;
	
	CancelClickListener(RecognizerActivity app) {
		this.owner = app;
	}

	@Override
	public void onClick(View v) {
		this.owner.cancel();
	}
}
