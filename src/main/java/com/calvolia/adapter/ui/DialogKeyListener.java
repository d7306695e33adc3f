/*
 * Lets Back or Home close a dialog while waking one thread waiting on the lock object passed in.
 */
package com.calvolia.adapter.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	private Object lock_;
	
	public DialogKeyListener(Object o) {
		lock_ = o;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only key-down events act. Other keys and key-up events return false, leaving them to the
		// dialog's normal handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
				synchronized (lock_) {
					lock_.notify();
					dialog.cancel();
					return true;
				}
			}
		}
		return false;
	}
}
