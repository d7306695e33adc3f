/*
 * On a code 1 message, copies the overlay's stored label and bar value into its text and progress
 * widgets, then flags a repaint through LockEventManager. All messages still reach the base
 * handler.
 */
package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Message;

import com.calvolia.widget.LockEventManager;

class ProgressOverlayHandler extends Handler {
	final ProgressOverlay overlay;	

	ProgressOverlayHandler(ProgressOverlay progressOverlay) {
		this.overlay = progressOverlay;
	}

	public void handleMessage(Message msg) {		
		switch (msg.what) {
		case 1:
			overlay.percentText.setText(overlay.label);
			overlay.progressBar.setProgress(overlay.barWidth);
			LockEventManager.markRepaint();
			break;		
		}
		super.handleMessage(msg);
	}
}
