package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Message;

import com.calvolia.widget.LockEventManager;

class ProgressHandler2 extends Handler {
	final ProgressOverlay overlay;	

	ProgressHandler2(ProgressOverlay progressOverlay) {
		this.overlay = progressOverlay;
	}

	/**
	 * What 1 copies label and barWidth into the overlay's views and requests a repaint.
	 */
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
